/*
 * Converts TimelineOutput.RedEnpRainData to and from a JSON object with four Long fields using
 * Moshi. fromJson reads the object in one pass, matches each key against a fixed options table and
 * reads every value through one shared boxed Long adapter. It records for each field whether its
 * key appeared, builds the object with its no-argument constructor, and then assigns only those
 * fields. toJson writes all four keys in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TimelineOutput_RedEnpRainDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimelineOutput.RedEnpRainData>() {
  /**
   * The position of each name here is the index selectName returns, so this order must match the
   * when branches 0 to 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("redenpId", "redenpStartTime",
      "redenpEndTime", "serverTime")

  /**
   * A boxed Long adapter, so a JSON null reads as null instead of failing; it is shared by all
   * four fields.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "redenpId")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("TimelineOutput.RedEnpRainData").append(')')
  }

  override fun fromJson(reader: JsonReader): TimelineOutput.RedEnpRainData {
    var redenpId: Long? = null
    // Each *Set flag separates an absent key from a key that is present with null; both leave the
    // local null, but only a present key is assigned later.
    var redenpIdSet: Int = 0
    var redenpStartTime: Long? = null
    var redenpStartTimeSet: Int = 0
    var redenpEndTime: Long? = null
    var redenpEndTimeSet: Int = 0
    var serverTime: Long? = null
    var serverTimeSet: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          redenpId = nullableLongAdapter.fromJson(reader)
          redenpIdSet = 1
        }
        1 -> {
          redenpStartTime = nullableLongAdapter.fromJson(reader)
          redenpStartTimeSet = 1
        }
        2 -> {
          redenpEndTime = nullableLongAdapter.fromJson(reader)
          redenpEndTimeSet = 1
        }
        3 -> {
          serverTime = nullableLongAdapter.fromJson(reader)
          serverTimeSet = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values, nested ones included, are discarded without raising an
          // error.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"redenpId":5,"serverTime":null} sets redenpId to 5 and serverTime to null, and
    // the other two fields keep whatever the constructor gave them.
    return TimelineOutput.RedEnpRainData().apply {
      if (redenpIdSet == 1) {
      this.redenpId = redenpId
      }
      if (redenpStartTimeSet == 1) {
      this.redenpStartTime = redenpStartTime
      }
      if (redenpEndTimeSet == 1) {
      this.redenpEndTime = redenpEndTime
      }
      if (serverTimeSet == 1) {
      this.serverTime = serverTime
      }
    }
  }

  /**
   * A null top-level value is rejected here; wrapping with nullSafe() handles null before this
   * method is reached.
   */
  override fun toJson(writer: JsonWriter, value_: TimelineOutput.RedEnpRainData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("redenpId")
    nullableLongAdapter.toJson(writer, value_.redenpId)
    writer.name("redenpStartTime")
    nullableLongAdapter.toJson(writer, value_.redenpStartTime)
    writer.name("redenpEndTime")
    nullableLongAdapter.toJson(writer, value_.redenpEndTime)
    writer.name("serverTime")
    nullableLongAdapter.toJson(writer, value_.serverTime)
    writer.endObject()
  }
}
