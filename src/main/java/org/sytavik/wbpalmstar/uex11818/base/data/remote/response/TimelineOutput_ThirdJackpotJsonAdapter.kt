/*
 * Reads and writes TimelineOutput.ThirdJackpot, whose only property is a list of
 * TimelineOutput.BINGOGO under the key "BINGOGO". fromJson tracks in a bitmask whether the key was
 * seen. If it was, fromJson calls the primary constructor directly. If not, it calls the
 * default-arguments constructor, which is looked up once by reflection and cached, so the class's
 * declared default applies. toJson writes the list through the parameterized list adapter.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TimelineOutput_ThirdJackpotJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimelineOutput.ThirdJackpot>() {
  private val options: JsonReader.Options = JsonReader.Options.of("BINGOGO")

  /**
   * Built from the List<BINGOGO> parameterized type, so each element is handled by whatever
   * adapter Moshi resolves for BINGOGO.
   */
  private val nullableListOfBINGOGOAdapter: JsonAdapter<List<TimelineOutput.BINGOGO>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TimelineOutput.BINGOGO::class.java), emptySet(), "BINGOGO")

  /**
   * Volatile, so a constructor stored by one thread is seen whole by others; concurrent first
   * calls may each look it up, with the same result.
   */
  @Volatile
  private var constructorRef: Constructor<TimelineOutput.ThirdJackpot>? = null

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("TimelineOutput.ThirdJackpot").append(')')
  }

  override fun fromJson(reader: JsonReader): TimelineOutput.ThirdJackpot {
    var bingogo: List<TimelineOutput.BINGOGO>? = null
    // All bits start set; reading "BINGOGO" clears bit 0. That leaves -1 when the key is absent
    // and 0x1.inv() (-2) when it is present.
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          bingogo = nullableListOfBINGOGOAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0x1.inv()) {
      return TimelineOutput.ThirdJackpot(
          BINGOGO = bingogo
      )
    }
    // Missing fields: let the synthetic default-arguments constructor fill in their defaults.
    val localConstructor: Constructor<TimelineOutput.ThirdJackpot> = this.constructorRef
        ?: TimelineOutput.ThirdJackpot::class.java.getDeclaredConstructor(List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // With mask0 still -1, bit 0 tells the constructor to use the default for BINGOGO; the
    // trailing null fills the marker parameter.
    return localConstructor.newInstance(bingogo, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: TimelineOutput.ThirdJackpot?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("BINGOGO")
    nullableListOfBINGOGOAdapter.toJson(writer, value_.BINGOGO)
    writer.endObject()
  }
}
