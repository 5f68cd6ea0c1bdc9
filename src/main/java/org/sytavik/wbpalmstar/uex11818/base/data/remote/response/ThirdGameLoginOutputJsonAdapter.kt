/*
 * Reads and writes ThirdGameLoginOutput as a JSON object with the keys success, msg and code, each
 * read through its own nullable adapter. Reading builds the object with its no-argument
 * constructor and then assigns only the properties whose keys appeared, so absent keys keep the
 * class's initial values. Writing emits all three names in the same order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ThirdGameLoginOutputJsonAdapter(moshi: Moshi) : JsonAdapter<ThirdGameLoginOutput>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "msg", "code")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "msg")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

  override fun fromJson(reader: JsonReader): ThirdGameLoginOutput {
    var success: Boolean? = null
    var msg: String? = null
    var code: Int? = null
    // These are presence flags for success, msg and code, set to 1 when the key is read even if
    // its value is JSON null.
    var i0 = 0
    var i1 = 0
    var i2 = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          i0 = 1
        }
        1 -> {
          msg = nullableStringAdapter.fromJson(reader)
          i1 = 1
        }
        2 -> {
          code = nullableIntAdapter.fromJson(reader)
          i2 = 1
        }
      }
    }
    reader.endObject()
    // Assignment happens only after the whole object is read. For example, {"msg":null,"x":1}
    // skips x, sets only msg to null, and leaves success and code untouched.
    val value = ThirdGameLoginOutput()
    if (i0 != 0) value.success = success
    if (i1 != 0) value.msg = msg
    if (i2 != 0) value.code = code
    return value
  }

  override fun toJson(writer: JsonWriter, value: ThirdGameLoginOutput?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value.code)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("ThirdGameLoginOutput").append(')')
  }
}
