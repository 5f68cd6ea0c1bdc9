/*
 * Converts a ResponseUserLowerBetListEntity to and from a JSON object with the keys rows and
 * total, using Moshi. The constructor asks Moshi for one nested adapter per property type.
 * fromJson reads the keys in any order into locals, then builds the entity and copies over only
 * the keys it saw. toJson writes both keys in a fixed order.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerBetEntity

class ResponseUserLowerBetListEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResponseUserLowerBetListEntity>() {
  /**
   * The order here sets the indices selectName returns: 0 for rows and 1 for total, which must
   * match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rows", "total")

  private val nullableArrayListOfUserLowerBetEntityAdapter:
      JsonAdapter<ArrayList<UserLowerBetEntity>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, UserLowerBetEntity::class.java),
      emptySet(), "rows")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "total")

  override fun fromJson(reader: JsonReader): ResponseUserLowerBetListEntity {
    var rows_: ArrayList<UserLowerBetEntity>? = null
    var total_: Int? = null
    // Only properties present in the JSON overwrite the entity's defaults.
    var rows_true = false
    var total_true = false
    reader.beginObject()
    while (reader.hasNext()) {
      // For input {"total": null, "x": 1}, total is set to null, x is skipped, and rows keeps
      // whatever the no-argument constructor gave it.
      when (reader.selectName(options)) {
        0 -> {
            rows_ = nullableArrayListOfUserLowerBetEntityAdapter.fromJson(reader)
            rows_true = true
        }
        1 -> {
            total_ = nullableIntAdapter.fromJson(reader)
            total_true = true
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = ResponseUserLowerBetListEntity()
    if (rows_true) {
      result.rows = rows_
    }
    if (total_true) {
      result.total = total_
    }
    return result
  }

  /**
   * Both keys are always named. Whether a null value shows up as JSON null depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ResponseUserLowerBetListEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rows")
    nullableArrayListOfUserLowerBetEntityAdapter.toJson(writer, value_.rows)
    writer.name("total")
    nullableIntAdapter.toJson(writer, value_.total)
    writer.endObject()
  }

  /**
   * The capacity 52 is the exact length: 21 for the prefix, 30 for the entity name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("ResponseUserLowerBetListEntity").append(')') }
}
