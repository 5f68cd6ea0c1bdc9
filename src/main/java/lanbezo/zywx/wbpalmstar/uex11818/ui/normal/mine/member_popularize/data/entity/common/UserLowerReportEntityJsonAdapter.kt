/*
 * Reads and writes UserLowerReportEntity as a JSON object of four keys. The constructor obtains a
 * string delegate for userName and a double delegate for the three amounts. fromJson records each
 * matched key with a flag and then copies only the flagged values onto a freshly constructed
 * entity. toJson emits the four keys in a fixed order.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserLowerReportEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserLowerReportEntity>() {
  /**
   * The when branches in fromJson rely on this order: userName is 0, betMoney 1, winMoney 2 and
   * commission 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userName", "betMoney",
      "winMoney", "commission")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "userName")

  /**
   * betMoney, winMoney and commission all share this single double delegate.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "betMoney")

  /**
   * 43 = 21 for the prefix + 21 for "UserLowerReportEntity" + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("UserLowerReportEntity").append(')')
  }

  override fun fromJson(reader: JsonReader): UserLowerReportEntity {
    var userName: String? = null
    var betMoney: Double? = null
    var winMoney: Double? = null
    var commission: Double? = null
    // A flag stays 0 when its key never appears. In that case the assignment below is skipped, and
    // the entity's own default survives rather than being replaced by null.
    var userName_set = 0
    var betMoney_set = 0
    var winMoney_set = 0
    var commission_set = 0

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          userName = nullableStringAdapter.fromJson(reader)
          userName_set = 1
        }
        1 -> {
          betMoney = nullableDoubleAdapter.fromJson(reader)
          betMoney_set = 1
        }
        2 -> {
          winMoney = nullableDoubleAdapter.fromJson(reader)
          winMoney_set = 1
        }
        3 -> {
          commission = nullableDoubleAdapter.fromJson(reader)
          commission_set = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unrecognized key and its entire value are dropped, so the server may add fields
          // without breaking this adapter.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = UserLowerReportEntity()
    if (userName_set != 0) {
      result.userName = userName
    }
    if (betMoney_set != 0) {
      result.betMoney = betMoney
    }
    if (winMoney_set != 0) {
      result.winMoney = winMoney
    }
    if (commission_set != 0) {
      result.commission = commission
    }
    return result
  }

  /**
   * Every property is written, including nulls, so the output always carries all four names.
   */
  override fun toJson(writer: JsonWriter, value_: UserLowerReportEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userName")
    nullableStringAdapter.toJson(writer, value_.userName)
    writer.name("betMoney")
    nullableDoubleAdapter.toJson(writer, value_.betMoney)
    writer.name("winMoney")
    nullableDoubleAdapter.toJson(writer, value_.winMoney)
    writer.name("commission")
    nullableDoubleAdapter.toJson(writer, value_.commission)
    writer.endObject()
  }
}
