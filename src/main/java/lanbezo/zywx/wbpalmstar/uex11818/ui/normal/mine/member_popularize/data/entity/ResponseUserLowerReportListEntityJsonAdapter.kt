/*
 * Converts a ResponseUserLowerReportListEntity to and from a JSON object with rows, total,
 * success, msg and code, using Moshi. Nested adapters are fetched once in the constructor, one per
 * value type, and shared by every call. fromJson collects values and presence flags in a single
 * pass, then creates the entity with its no-argument constructor and assigns only the flagged
 * properties. toJson writes all five keys in the same order as the options list.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerReportEntity

class ResponseUserLowerReportListEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResponseUserLowerReportListEntity>() {
  /**
   * selectName maps these names to 0 through 4 in this order, so reordering them means renumbering
   * the when branches in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("rows", "total", "success", "msg", "code")

  private val nullableArrayListOfUserLowerReportEntityAdapter:
      JsonAdapter<ArrayList<UserLowerReportEntity>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, UserLowerReportEntity::class.java),
      emptySet(), "rows")

  /**
   * This one Int? adapter serves both total and code, since only the value type decides which
   * adapter is needed.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "total")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  /**
   * The locals start as null, so a separate flag per property is the only way to tell an absent
   * key from an explicit JSON null.
   */
  override fun fromJson(reader: JsonReader): ResponseUserLowerReportListEntity {
    var rows_: ArrayList<UserLowerReportEntity>? = null
    var total_: Int? = null
    var success_: Boolean? = null
    var msg_: String? = null
    var code_: Int? = null
    // Only properties present in the JSON overwrite the entity's defaults.
    var rows_true = false
    var total_true = false
    var success_true = false
    var msg_true = false
    var code_true = false
    reader.beginObject()
    while (reader.hasNext()) {
      // For {"code": 0, "msg": null, "rows": []}, code becomes 0, msg becomes null, and rows
      // becomes an empty list, even though the keys arrive out of order. total and success are
      // left as constructed.
      when (reader.selectName(options)) {
        0 -> {
            rows_ = nullableArrayListOfUserLowerReportEntityAdapter.fromJson(reader)
            rows_true = true
        }
        1 -> {
            total_ = nullableIntAdapter.fromJson(reader)
            total_true = true
        }
        2 -> {
            success_ = nullableBooleanAdapter.fromJson(reader)
            success_true = true
        }
        3 -> {
            msg_ = nullableStringAdapter.fromJson(reader)
            msg_true = true
        }
        4 -> {
            code_ = nullableIntAdapter.fromJson(reader)
            code_true = true
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    // The whole object must be consumed before the entity is built. That way a malformed or
    // truncated object throws before any partial result exists.
    reader.endObject()
    val result = ResponseUserLowerReportListEntity()
    if (rows_true) {
      result.rows = rows_
    }
    if (total_true) {
      result.total = total_
    }
    if (success_true) {
      result.success = success_
    }
    if (msg_true) {
      result.msg = msg_
    }
    if (code_true) {
      result.code = code_
    }
    return result
  }

  /**
   * The input must be non-null. Callers that may pass null need the nullSafe wrapper named in the
   * message.
   */
  override fun toJson(writer: JsonWriter, value_: ResponseUserLowerReportListEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rows")
    nullableArrayListOfUserLowerReportEntityAdapter.toJson(writer, value_.rows)
    writer.name("total")
    nullableIntAdapter.toJson(writer, value_.total)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.endObject()
  }

  /**
   * 55 is 21 for the prefix plus 33 for the entity name plus 1 for the parenthesis.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("ResponseUserLowerReportListEntity").append(')') }
}
