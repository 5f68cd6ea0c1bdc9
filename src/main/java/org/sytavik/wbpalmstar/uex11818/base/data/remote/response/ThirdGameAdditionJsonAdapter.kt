/*
 * Reads and writes ThirdGameAddition as a JSON object with three nullable string keys, and one
 * string adapter serves all of them. Reading tracks which keys appeared in a bitmask. When all
 * three are present it calls the plain constructor; otherwise it calls a reflective constructor
 * that takes the mask, so absent keys get their defaults. Writing emits all three names in a fixed
 * order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ThirdGameAdditionJsonAdapter(moshi: Moshi) : JsonAdapter<ThirdGameAddition>() {
  private val options: JsonReader.Options = JsonReader.Options.of("addition", "code", "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "addition")

  @Volatile
  private var constructorRef: Constructor<ThirdGameAddition>? = null

  override fun fromJson(reader: JsonReader): ThirdGameAddition {
    var addition: String? = null
    var code: String? = null
    var name: String? = null
    // Every bit starts set, and reading addition, code or name clears bit 0, 1 or 2, so a set bit
    // means that key was absent. A key given as JSON null still clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          addition = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // All of bits 0-2 cleared means every key was seen. For {"code":"x"} mask0 ends as 0xfffffffd,
    // so this check fails and addition and name take their defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters present
      return ThirdGameAddition(addition, code, name)
    }
    // The constructor is looked up by reflection only while the cache is empty. The trailing null
    // passed to newInstance fills the marker parameter after the mask.
    return this.constructorRef.run {
      if (this == null) {
        val localConstructor: Constructor<ThirdGameAddition> = ThirdGameAddition::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this@ThirdGameAdditionJsonAdapter.constructorRef = localConstructor
        localConstructor
      } else {
        this
      }
    }.newInstance(addition, code, name, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: ThirdGameAddition?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("addition")
    nullableStringAdapter.toJson(writer, value.addition)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value.code)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
    append("GeneratedJsonAdapter(").append("ThirdGameAddition").append(')')
  }
}
