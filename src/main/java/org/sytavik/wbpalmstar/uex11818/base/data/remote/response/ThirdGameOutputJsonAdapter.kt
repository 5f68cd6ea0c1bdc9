/*
 * Reads and writes ThirdGameOutput as a JSON object whose nested payload sits under the key t and
 * maps to the data property, alongside success, msg and code. Reading parses the payload with the
 * adapter Moshi supplies for ThirdGameOutput.Data and records which keys appeared. It then fills a
 * no-argument instance with only those values. Writing emits t, success, msg and code in that
 * order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ThirdGameOutputJsonAdapter(moshi: Moshi) : JsonAdapter<ThirdGameOutput>() {
  /**
   * Index 0 is t, so case 0 below fills data, and toJson writes data back under t as well.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("t", "success", "msg", "code")

  private val nullableDataAdapter: JsonAdapter<ThirdGameOutput.Data?> = moshi.adapter(ThirdGameOutput.Data::class.java,
      emptySet(), "data")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "msg")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

  override fun fromJson(reader: JsonReader): ThirdGameOutput {
    var data: ThirdGameOutput.Data? = null
    var success: Boolean? = null
    var msg: String? = null
    var code: Int? = null
    // There is one flag per key in options order, set even when the value is null.
    var i0 = 0
    var i1 = 0
    var i2 = 0
    var i3 = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          data = nullableDataAdapter.fromJson(reader)
          i0 = 1
        }
        1 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          i1 = 1
        }
        2 -> {
          msg = nullableStringAdapter.fromJson(reader)
          i2 = 1
        }
        3 -> {
          code = nullableIntAdapter.fromJson(reader)
          i3 = 1
        }
      }
    }
    reader.endObject()
    // Properties without a flag keep whatever the constructor set. For example, {"t":{},"code":0}
    // assigns data and code only, so success and msg stay at their initial values.
    val value = ThirdGameOutput()
    if (i0 != 0) value.data = data
    if (i1 != 0) value.success = success
    if (i2 != 0) value.msg = msg
    if (i3 != 0) value.code = code
    return value
  }

  override fun toJson(writer: JsonWriter, value: ThirdGameOutput?) {
    // A null value is rejected here, and nullSafe() wraps this adapter to write JSON null instead.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("t")
    nullableDataAdapter.toJson(writer, value.data)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value.success)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value.msg)
    writer.name("code")
    nullableIntAdapter.toJson(writer, value.code)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("ThirdGameOutput").append(')')
  }
}
