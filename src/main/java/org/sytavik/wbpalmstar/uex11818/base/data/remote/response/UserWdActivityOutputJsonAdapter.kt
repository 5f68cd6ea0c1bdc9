/*
 * Converts between JSON objects with the keys t, success, msg and code and UserWdActivityOutput.
 * The t key holds a nested object that is handed to whatever adapter Moshi resolves for
 * UserWdActivityOutput.Data. fromJson reads keys in any order, skips unknown ones along with their
 * values, and copies only the keys it saw onto a default instance. toJson emits all four keys in a
 * fixed order and rejects a null top-level value.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserWdActivityOutputJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserWdActivityOutput>() {
  private val options: JsonReader.Options = JsonReader.Options.of("t", "success", "msg", "code")

  private val nullableDataAdapter: JsonAdapter<UserWdActivityOutput.Data?> =
      moshi.adapter(UserWdActivityOutput.Data::class.java, emptySet(), "t")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  /**
   * Reads code as an Int, so a fractional or out-of-range number in that field makes parsing fail
   * instead of being truncated.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "code")

  override fun fromJson(reader: JsonReader): UserWdActivityOutput {
    var t: UserWdActivityOutput.Data? = null
    var tSet = false
    var success: Boolean? = null
    var successSet = false
    var msg: String? = null
    var msgSet = false
    var code: Int? = null
    var codeSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // The delegate consumes the whole nested value, leaving the reader at the next key, and
          // t takes whatever the delegate returns, including null.
          t = nullableDataAdapter.fromJson(reader)
          tSet = true
        }
        1 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          successSet = true
        }
        2 -> {
          msg = nullableStringAdapter.fromJson(reader)
          msgSet = true
        }
        3 -> {
          code = nullableIntAdapter.fromJson(reader)
          codeSet = true
        }
      }
    }
    reader.endObject()
    // Only properties present in the JSON overwrite the defaults.
    val result = UserWdActivityOutput()
    if (tSet) result.t = t
    if (successSet) result.success = success
    if (msgSet) result.msg = msg
    if (codeSet) result.code = code
    return result
  }

  override fun toJson(writer: JsonWriter, value_: UserWdActivityOutput?) {
    // Only the top-level value is checked here; null properties inside it are passed to the
    // nullable adapters, and whether their keys appear in the output follows the writer's
    // serializeNulls setting.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("t")
    nullableDataAdapter.toJson(writer, value_.t)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value_.code)
    writer.endObject()
  }

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UserWdActivityOutput").append(')') }
}
