/*
 * Converts a TimelineOutput.BetWinNotice to and from a JSON object with nine keys, using Moshi's
 * string, Double and Long adapters for the values. fromJson reads the keys in any order and
 * records which ones were present. It then builds the notice with its no-argument constructor and
 * copies in only those values, so an absent key keeps the constructor's default while an explicit
 * null overwrites it. toJson writes all nine keys in a fixed order, handing each value to the same
 * adapters.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TimelineOutput_BetWinNoticeJsonAdapter(moshi: Moshi) : JsonAdapter<TimelineOutput.BetWinNotice>() {
  /**
   * The position of each name here is the index that selectName returns, so the numbered branches
   * in fromJson must follow this exact order; inserting a name in the middle shifts every later
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gameName", "turnNum", "play",
      "playCate", "rewardRebate", "gameId", "gameCateCode", "playName", "playCateName")

  /**
   * One String adapter serves all seven text fields; the last argument only gives Moshi a field
   * name to use in its error messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "gameName")

  /**
   * javaObjectType requests the boxed java.lang.Double, so a JSON null reads as null rather than
   * failing as it would for a primitive double.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "rewardRebate")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "gameId")

  override fun fromJson(reader: JsonReader): TimelineOutput.BetWinNotice {
    var gameName: String? = null
    var turnNum: String? = null
    var play: String? = null
    var playCate: String? = null
    var rewardRebate: Double? = null
    var gameId: Long? = null
    var gameCateCode: String? = null
    var playName: String? = null
    var playCateName: String? = null
    // Each flag becomes 1 once its key is seen, even if the value was null. For {"gameName":null},
    // gameName is set to null, while for {} the field is left untouched; a repeated key is simply
    // overwritten, so the last value wins.
    var gameNameSet: Int = 0
    var turnNumSet: Int = 0
    var playSet: Int = 0
    var playCateSet: Int = 0
    var rewardRebateSet: Int = 0
    var gameIdSet: Int = 0
    var gameCateCodeSet: Int = 0
    var playNameSet: Int = 0
    var playCateNameSet: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0–8 for a known name and -1 for anything else.
      when (reader.selectName(options)) {
        0 -> {
          gameName = nullableStringAdapter.fromJson(reader)
          gameNameSet = 1
        }
        1 -> {
          turnNum = nullableStringAdapter.fromJson(reader)
          turnNumSet = 1
        }
        2 -> {
          play = nullableStringAdapter.fromJson(reader)
          playSet = 1
        }
        3 -> {
          playCate = nullableStringAdapter.fromJson(reader)
          playCateSet = 1
        }
        4 -> {
          rewardRebate = nullableDoubleAdapter.fromJson(reader)
          rewardRebateSet = 1
        }
        5 -> {
          gameId = nullableLongAdapter.fromJson(reader)
          gameIdSet = 1
        }
        6 -> {
          gameCateCode = nullableStringAdapter.fromJson(reader)
          gameCateCodeSet = 1
        }
        7 -> {
          playName = nullableStringAdapter.fromJson(reader)
          playNameSet = 1
        }
        8 -> {
          playCateName = nullableStringAdapter.fromJson(reader)
          playCateNameSet = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // A -1 from selectName does not consume the name, so skipName must come first; skipValue
          // then discards the value whole, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The object is built only after endObject, so a reader error partway through leaves no
    // half-filled notice behind.
    val result = TimelineOutput.BetWinNotice()
    // Guarding on the flag rather than on null is what lets the constructor's default survive when
    // the key is absent.
    if (gameNameSet == 1) {
      result.gameName = gameName
    }
    if (turnNumSet == 1) {
      result.turnNum = turnNum
    }
    if (playSet == 1) {
      result.play = play
    }
    if (playCateSet == 1) {
      result.playCate = playCate
    }
    if (rewardRebateSet == 1) {
      result.rewardRebate = rewardRebate
    }
    if (gameIdSet == 1) {
      result.gameId = gameId
    }
    if (gameCateCodeSet == 1) {
      result.gameCateCode = gameCateCode
    }
    if (playNameSet == 1) {
      result.playName = playName
    }
    if (playCateNameSet == 1) {
      result.playCateName = playCateName
    }
    return result
  }

  /**
   * A null notice throws instead of writing JSON null; callers that need nulls must use the
   * nullSafe() wrapper, as the message says.
   */
  override fun toJson(writer: JsonWriter, value_: TimelineOutput.BetWinNotice?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All nine names are always written. Whether a null value's pair actually appears depends on
    // the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("gameName")
    nullableStringAdapter.toJson(writer, value_.gameName)
    writer.name("turnNum")
    nullableStringAdapter.toJson(writer, value_.turnNum)
    writer.name("play")
    nullableStringAdapter.toJson(writer, value_.play)
    writer.name("playCate")
    nullableStringAdapter.toJson(writer, value_.playCate)
    writer.name("rewardRebate")
    nullableDoubleAdapter.toJson(writer, value_.rewardRebate)
    writer.name("gameId")
    nullableLongAdapter.toJson(writer, value_.gameId)
    writer.name("gameCateCode")
    nullableStringAdapter.toJson(writer, value_.gameCateCode)
    writer.name("playName")
    nullableStringAdapter.toJson(writer, value_.playName)
    writer.name("playCateName")
    nullableStringAdapter.toJson(writer, value_.playCateName)
    writer.endObject()
  }

  /**
   * The capacity of 49 is the exact length: 21 for "GeneratedJsonAdapter(", 27 for the type name
   * and 1 for ")".
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("TimelineOutput.BetWinNotice").append(')')
    }
}
