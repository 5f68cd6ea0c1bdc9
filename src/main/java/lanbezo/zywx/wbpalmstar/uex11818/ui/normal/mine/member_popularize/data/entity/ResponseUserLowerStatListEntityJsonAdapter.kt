/*
 * Converts a ResponseUserLowerStatListEntity to and from a JSON object whose key t holds a nested
 * UserLowerStatEntity, alongside success, msg and code. fromJson hands t's value to a Moshi
 * adapter for the nested type, which consumes the whole sub-object. The other keys are read as
 * plain nullable values. Properties are assigned after construction, and only for keys that were
 * present. toJson mirrors this in a fixed key order.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common.UserLowerStatEntity

class ResponseUserLowerStatListEntityJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResponseUserLowerStatListEntity>() {
  /**
   * Index 0 is t, 1 success, 2 msg and 3 code, matching the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("t", "success", "msg", "code")

  /**
   * This adapter reads and writes the entire nested object for t, including a JSON null, which it
   * returns as null.
   */
  private val nullableUserLowerStatEntityAdapter: JsonAdapter<UserLowerStatEntity?> =
      moshi.adapter(UserLowerStatEntity::class.java, emptySet(), "t")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

  override fun fromJson(reader: JsonReader): ResponseUserLowerStatListEntity {
    var t_: UserLowerStatEntity? = null
    var success_: Boolean? = null
    var msg_: String? = null
    var code_: Int? = null
    // Only properties present in the JSON overwrite the entity's defaults.
    var t_true = false
    var success_true = false
    var msg_true = false
    var code_true = false
    reader.beginObject()
    while (reader.hasNext()) {
      // For {"t": null, "success": true}, t is set to null and success to true, while msg and code
      // keep their constructed values. Any other key is consumed by skipName and skipValue, so its
      // nested content cannot throw off the loop.
      when (reader.selectName(options)) {
        0 -> {
            t_ = nullableUserLowerStatEntityAdapter.fromJson(reader)
            t_true = true
        }
        1 -> {
            success_ = nullableBooleanAdapter.fromJson(reader)
            success_true = true
        }
        2 -> {
            msg_ = nullableStringAdapter.fromJson(reader)
            msg_true = true
        }
        3 -> {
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
    reader.endObject()
    // The no-argument constructor supplies the starting values. The flags below decide which ones
    // the parsed data replaces.
    val result = ResponseUserLowerStatListEntity()
    if (t_true) {
      result.t = t_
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
   * t is passed through even when null, and the nested adapter then writes a null value.
   */
  override fun toJson(writer: JsonWriter, value_: ResponseUserLowerStatListEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("t")
    nullableUserLowerStatEntityAdapter.toJson(writer, value_.t)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.endObject()
  }

  /**
   * 53 is 21 for the prefix plus 31 for the entity name plus 1 for the parenthesis.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("ResponseUserLowerStatListEntity").append(')') }
}
