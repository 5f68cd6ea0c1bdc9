/*
 * Converts TimelineOutput.WinBetStatisticNoticeData to and from JSON with a Long gameId and four
 * String fields. fromJson clears one bit of mask0 for each key it reads. When all five keys
 * appeared, it calls the primary constructor with named arguments. Otherwise it passes the mask to
 * the default-arguments constructor, cached after the first reflective lookup, so each missing key
 * takes the class's declared default. toJson always writes all five keys.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TimelineOutput_WinBetStatisticNoticeDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimelineOutput.WinBetStatisticNoticeData>() {
  /**
   * Option index i corresponds to mask bit 1 shl i: gameId is 0x1, gameName is 0x2, turnNum is
   * 0x4, winMoney is 0x8 and gameCateCode is 0x10.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gameId", "gameName", "turnNum",
      "winMoney", "gameCateCode")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "gameId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "gameName")

  /**
   * Cached across calls and marked volatile so other threads see the stored constructor; a race
   * only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TimelineOutput.WinBetStatisticNoticeData>? = null

  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("TimelineOutput.WinBetStatisticNoticeData")
      append(')')
  }

  override
      fun fromJson(reader: JsonReader): TimelineOutput.WinBetStatisticNoticeData {
    var gameId: Long? = null
    var gameName: String? = null
    var turnNum: String? = null
    var winMoney: String? = null
    var gameCateCode: String? = null
    // Starts with every bit set; a set bit means that the field's key has not been read yet.
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          gameId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          gameName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          turnNum = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          winMoney = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          gameCateCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the five low bits cleared, meaning all five keys were present. If only
    // gameId and winMoney appear, mask0 becomes 0xfffffff6, so this test fails and the reflective
    // path is taken.
    if (mask0 == 0xffffffe0.toInt()) {
      return TimelineOutput.WinBetStatisticNoticeData(
          gameId = gameId,
          gameName = gameName,
          turnNum = turnNum,
          winMoney = winMoney,
          gameCateCode = gameCateCode
      )
    }
    // Missing fields: let the synthetic default-arguments constructor fill in their defaults.
    val localConstructor: Constructor<TimelineOutput.WinBetStatisticNoticeData> =
        this.constructorRef ?: TimelineOutput.WinBetStatisticNoticeData::class.java
        .getDeclaredConstructor(Long::class.javaObjectType, String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The bits still set (gameName, turnNum and gameCateCode in that example) make the constructor
    // ignore the null locals and use defaults; the trailing null fills the marker parameter.
    return localConstructor.newInstance(gameId, gameName, turnNum, winMoney, gameCateCode, mask0,
        null)
  }

  /**
   * Throws on null; wrap the adapter with nullSafe() to serialise a null value.
   */
  override fun toJson(writer: JsonWriter, value_: TimelineOutput.WinBetStatisticNoticeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gameId")
    nullableLongAdapter.toJson(writer, value_.gameId)
    writer.name("gameName")
    nullableStringAdapter.toJson(writer, value_.gameName)
    writer.name("turnNum")
    nullableStringAdapter.toJson(writer, value_.turnNum)
    writer.name("winMoney")
    nullableStringAdapter.toJson(writer, value_.winMoney)
    writer.name("gameCateCode")
    nullableStringAdapter.toJson(writer, value_.gameCateCode)
    writer.endObject()
  }
}
