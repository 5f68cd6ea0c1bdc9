/*
 * Converts between JSON objects with the keys wdRate and userAcList and UserWdActivityOutput.Data,
 * reading a nullable number and a nullable list. Each list element goes to whatever adapter Moshi
 * resolves for UserWdActivityOutput.UserActivity. fromJson sets only the properties whose keys
 * appeared on a default Data, and toJson writes both keys in options order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserWdActivityOutput_DataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserWdActivityOutput.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("wdRate", "userAcList")

  /**
   * JSON numbers become Double here, so an integer such as 3 is read as 3.0.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "wdRate")

  private val nullableMutableListOfUserActivityAdapter:
      JsonAdapter<MutableList<UserWdActivityOutput.UserActivity>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      UserWdActivityOutput.UserActivity::class.java), emptySet(),
      "userAcList")

  override fun fromJson(reader: JsonReader): UserWdActivityOutput.Data {
    var wdRate: Double? = null
    var wdRateSet = false
    // An empty JSON array gives an empty list and a JSON null gives null; both replace the
    // default, because userAcListSet becomes true in either case.
    var userAcList: MutableList<UserWdActivityOutput.UserActivity>? = null
    var userAcListSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          wdRate = nullableDoubleAdapter.fromJson(reader)
          wdRateSet = true
        }
        1 -> {
          userAcList = nullableMutableListOfUserActivityAdapter.fromJson(reader)
          userAcListSet = true
        }
      }
    }
    reader.endObject()
    // Only properties present in the JSON overwrite the defaults.
    val result = UserWdActivityOutput.Data()
    if (wdRateSet) result.wdRate = wdRate
    if (userAcListSet) result.userAcList = userAcList
    return result
  }

  override fun toJson(writer: JsonWriter, value_: UserWdActivityOutput.Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("wdRate")
    nullableDoubleAdapter.toJson(writer, value_.wdRate)
    writer.name("userAcList")
    nullableMutableListOfUserActivityAdapter.toJson(writer, value_.userAcList)
    writer.endObject()
  }

  /**
   * The capacity 47 is the exact length of the finished text: 21 characters of prefix, 25 of
   * UserWdActivityOutput.Data, and the closing parenthesis.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("UserWdActivityOutput.Data").append(')') }
}
