/*
 * Converts the timeline payload TimelineOutput.Data, a JSON object with nineteen keys, to and from
 * JSON. Each value is handed to a Moshi adapter, including nested notice, jackpot, game, pixel and
 * quest types and their lists and maps. fromJson reads keys in any order and builds the object
 * with its no-argument constructor. It assigns only the keys that were present, so absent keys
 * keep the constructor defaults. gameOnlineUserCountList is the one exception: it is read through
 * a non-null adapter, a JSON null for it is rejected, and it has no presence flag. toJson writes
 * all nineteen keys in the same fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.JackpotWinnerVOs

class TimelineOutput_DataJsonAdapter(moshi: Moshi) : JsonAdapter<TimelineOutput.Data>() {
  /**
   * Index order matters: selectName returns 0–18 by position here, and each numbered branch in
   * fromJson must match it; for example, 12 is gameOnlineUserCountList.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userMoney", "unsettleMoney",
      "userNotices", "betWinNotices", "gameWinMoney", "lastTurnNum", "serverTime", "redEnpRainVO",
      "maxRewardNotices", "jackpotNotifyVO", "jackpotWinnerVOsMap", "thirdJackpot",
      "gameOnlineUserCountList", "winBetStatisticNotices", "gameFirmMainTainMap",
      "rechCfgRefreshTime", "firstPixelVO", "pixelVOList", "questCompleteVOList")

  /**
   * This single boxed-Double adapter is shared by userMoney, unsettleMoney and gameWinMoney.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "userMoney")

  /**
   * Types.newParameterizedType keeps the element type, so Moshi builds a list adapter that reads
   * each element as UserNotice rather than as an untyped map.
   */
  private val nullableListOfUserNoticeAdapter: JsonAdapter<List<TimelineOutput.UserNotice>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimelineOutput.UserNotice::class.java),
      emptySet(), "userNotices")

  private val nullableListOfBetWinNoticeAdapter: JsonAdapter<List<TimelineOutput.BetWinNotice>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TimelineOutput.BetWinNotice::class.java), emptySet(), "betWinNotices")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "lastTurnNum")

  /**
   * Boxed Long, so a null serverTime is accepted rather than rejected.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "serverTime")

  private val nullableRedEnpRainDataAdapter: JsonAdapter<TimelineOutput.RedEnpRainData?> =
      moshi.adapter(TimelineOutput.RedEnpRainData::class.java, emptySet(), "redEnpRainVO")

  private val nullableListOfMaxRewardNoticeAdapter:
      JsonAdapter<List<TimelineOutput.MaxRewardNotice>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TimelineOutput.MaxRewardNotice::class.java), emptySet(), "maxRewardNotices")

  private val nullableJackpotNotifyDataAdapter: JsonAdapter<TimelineOutput.JackpotNotifyData?> =
      moshi.adapter(TimelineOutput.JackpotNotifyData::class.java, emptySet(), "jackpotNotifyVO")

  /**
   * The nested parameterized type makes every map value a list of JackpotWinnerVOs under a string
   * key.
   */
  private val nullableMapOfStringListOfJackpotWinnerVOsAdapter:
      JsonAdapter<Map<String, List<JackpotWinnerVOs>>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, JackpotWinnerVOs::class.java)), emptySet(),
      "jackpotWinnerVOsMap")

  private val nullableThirdJackpotAdapter: JsonAdapter<TimelineOutput.ThirdJackpot?> =
      moshi.adapter(TimelineOutput.ThirdJackpot::class.java, emptySet(), "thirdJackpot")

  /**
   * Unlike the other adapters this one is not nullable, which is why fromJson must check its
   * result for null itself.
   */
  private val listOfGameAdapter: JsonAdapter<List<NavGameInfoOutput.Game>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      NavGameInfoOutput.Game::class.java), emptySet(), "gameOnlineUserCountList")

  private val nullableListOfWinBetStatisticNoticeDataAdapter:
      JsonAdapter<List<TimelineOutput.WinBetStatisticNoticeData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TimelineOutput.WinBetStatisticNoticeData::class.java), emptySet(), "winBetStatisticNotices")

  /**
   * Keys are strings and each value is read as ThirdGameOutput.GameFirm.
   */
  private val nullableMapOfStringGameFirmAdapter:
      JsonAdapter<Map<String, ThirdGameOutput.GameFirm>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      ThirdGameOutput.GameFirm::class.java), emptySet(), "gameFirmMainTainMap")

  private val nullablePixelVOAdapter: JsonAdapter<TimelineOutput.PixelVO?> =
      moshi.adapter(TimelineOutput.PixelVO::class.java, emptySet(), "firstPixelVO")

  /**
   * A separate list adapter from the single PixelVO one above, because firstPixelVO holds one
   * object and pixelVOList holds an array of them.
   */
  private val nullableListOfPixelVOAdapter: JsonAdapter<List<TimelineOutput.PixelVO>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimelineOutput.PixelVO::class.java),
      emptySet(), "pixelVOList")

  private val nullableListOfQuestCompleteVOAdapter: JsonAdapter<List<TimelineOutput.QuestCompleteVO>?>
      = moshi.adapter(Types.newParameterizedType(List::class.java,
      TimelineOutput.QuestCompleteVO::class.java), emptySet(), "questCompleteVOList")

  /**
   * Every local starts as null, and the flags below record presence, so an explicit null and a
   * missing key stay distinguishable until the object is assembled.
   */
  override fun fromJson(reader: JsonReader): TimelineOutput.Data {
    var userMoney: Double? = null
    var unsettleMoney: Double? = null
    var userNotices: List<TimelineOutput.UserNotice>? = null
    var betWinNotices: List<TimelineOutput.BetWinNotice>? = null
    var gameWinMoney: Double? = null
    var lastTurnNum: String? = null
    var serverTime: Long? = null
    var redEnpRainVO: TimelineOutput.RedEnpRainData? = null
    var maxRewardNotices: List<TimelineOutput.MaxRewardNotice>? = null
    var jackpotNotifyVO: TimelineOutput.JackpotNotifyData? = null
    var jackpotWinnerVOsMap: Map<String, List<JackpotWinnerVOs>>? = null
    var thirdJackpot: TimelineOutput.ThirdJackpot? = null
    var gameOnlineUserCountList: List<NavGameInfoOutput.Game>? = null
    var winBetStatisticNotices: List<TimelineOutput.WinBetStatisticNoticeData>? = null
    var gameFirmMainTainMap: Map<String, ThirdGameOutput.GameFirm>? = null
    var rechCfgRefreshTime: String? = null
    var firstPixelVO: TimelineOutput.PixelVO? = null
    var pixelVOList: List<TimelineOutput.PixelVO>? = null
    var questCompleteVOList: List<TimelineOutput.QuestCompleteVO>? = null
    // There are 18 flags for 19 fields; gameOnlineUserCountList needs none, because a non-null
    // local already shows that the key was read.
    var userMoneySet: Int = 0
    var unsettleMoneySet: Int = 0
    var userNoticesSet: Int = 0
    var betWinNoticesSet: Int = 0
    var gameWinMoneySet: Int = 0
    var lastTurnNumSet: Int = 0
    var serverTimeSet: Int = 0
    var redEnpRainVOSet: Int = 0
    var maxRewardNoticesSet: Int = 0
    var jackpotNotifyVOSet: Int = 0
    var jackpotWinnerVOsMapSet: Int = 0
    var thirdJackpotSet: Int = 0
    var winBetStatisticNoticesSet: Int = 0
    var gameFirmMainTainMapSet: Int = 0
    var rechCfgRefreshTimeSet: Int = 0
    var firstPixelVOSet: Int = 0
    var pixelVOListSet: Int = 0
    var questCompleteVOListSet: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      // Any name outside the options list yields -1 and is skipped below, so extra server fields
      // are ignored.
      when (reader.selectName(options)) {
        0 -> {
          userMoney = nullableDoubleAdapter.fromJson(reader)
          userMoneySet = 1
        }
        1 -> {
          unsettleMoney = nullableDoubleAdapter.fromJson(reader)
          unsettleMoneySet = 1
        }
        2 -> {
          userNotices = nullableListOfUserNoticeAdapter.fromJson(reader)
          userNoticesSet = 1
        }
        3 -> {
          betWinNotices = nullableListOfBetWinNoticeAdapter.fromJson(reader)
          betWinNoticesSet = 1
        }
        4 -> {
          gameWinMoney = nullableDoubleAdapter.fromJson(reader)
          gameWinMoneySet = 1
        }
        5 -> {
          lastTurnNum = nullableStringAdapter.fromJson(reader)
          lastTurnNumSet = 1
        }
        6 -> {
          serverTime = nullableLongAdapter.fromJson(reader)
          serverTimeSet = 1
        }
        7 -> {
          redEnpRainVO = nullableRedEnpRainDataAdapter.fromJson(reader)
          redEnpRainVOSet = 1
        }
        8 -> {
          maxRewardNotices = nullableListOfMaxRewardNoticeAdapter.fromJson(reader)
          maxRewardNoticesSet = 1
        }
        9 -> {
          jackpotNotifyVO = nullableJackpotNotifyDataAdapter.fromJson(reader)
          jackpotNotifyVOSet = 1
        }
        10 -> {
          // A JSON null for the whole map gives null here; the flag still records the key as
          // present, so the result's map becomes null.
          jackpotWinnerVOsMap = nullableMapOfStringListOfJackpotWinnerVOsAdapter.fromJson(reader)
          jackpotWinnerVOsMapSet = 1
        }
        11 -> {
          thirdJackpot = nullableThirdJackpotAdapter.fromJson(reader)
          thirdJackpotSet = 1
        }
        12 -> {
          gameOnlineUserCountList = listOfGameAdapter.fromJson(reader)
          if (gameOnlineUserCountList == null) {
            // Throws a JsonDataException naming the field and the reader's path, so
            // {"gameOnlineUserCountList":null} fails the whole parse instead of producing a null
            // list.
            throw Util.unexpectedNull("gameOnlineUserCountList", "gameOnlineUserCountList", reader)
          }
        }
        13 -> {
          winBetStatisticNotices = nullableListOfWinBetStatisticNoticeDataAdapter.fromJson(reader)
          winBetStatisticNoticesSet = 1
        }
        14 -> {
          gameFirmMainTainMap = nullableMapOfStringGameFirmAdapter.fromJson(reader)
          gameFirmMainTainMapSet = 1
        }
        15 -> {
          rechCfgRefreshTime = nullableStringAdapter.fromJson(reader)
          rechCfgRefreshTimeSet = 1
        }
        16 -> {
          firstPixelVO = nullablePixelVOAdapter.fromJson(reader)
          firstPixelVOSet = 1
        }
        17 -> {
          pixelVOList = nullableListOfPixelVOAdapter.fromJson(reader)
          pixelVOListSet = 1
        }
        18 -> {
          questCompleteVOList = nullableListOfQuestCompleteVOAdapter.fromJson(reader)
          questCompleteVOListSet = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Without skipName first, the unmatched name would still be pending and skipValue could
          // not consume the value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields are assigned only after the whole object has been read, so a failure partway through
    // leaves no partly filled Data behind.
    val result = TimelineOutput.Data()
    if (userMoneySet == 1) {
      result.userMoney = userMoney
    }
    if (unsettleMoneySet == 1) {
      result.unsettleMoney = unsettleMoney
    }
    if (userNoticesSet == 1) {
      result.userNotices = userNotices
    }
    if (betWinNoticesSet == 1) {
      result.betWinNotices = betWinNotices
    }
    if (gameWinMoneySet == 1) {
      result.gameWinMoney = gameWinMoney
    }
    if (lastTurnNumSet == 1) {
      result.lastTurnNum = lastTurnNum
    }
    if (serverTimeSet == 1) {
      result.serverTime = serverTime
    }
    if (redEnpRainVOSet == 1) {
      result.redEnpRainVO = redEnpRainVO
    }
    if (maxRewardNoticesSet == 1) {
      result.maxRewardNotices = maxRewardNotices
    }
    if (jackpotNotifyVOSet == 1) {
      result.jackpotNotifyVO = jackpotNotifyVO
    }
    if (jackpotWinnerVOsMapSet == 1) {
      result.jackpotWinnerVOsMap = jackpotWinnerVOsMap
    }
    if (thirdJackpotSet == 1) {
      result.thirdJackpot = thirdJackpot
    }
    // If the key never appeared, the local is still null and the elvis operator keeps the
    // constructor's default; otherwise the parsed non-null list replaces it.
    result.gameOnlineUserCountList = gameOnlineUserCountList ?: result.gameOnlineUserCountList
    if (winBetStatisticNoticesSet == 1) {
      result.winBetStatisticNotices = winBetStatisticNotices
    }
    if (gameFirmMainTainMapSet == 1) {
      result.gameFirmMainTainMap = gameFirmMainTainMap
    }
    if (rechCfgRefreshTimeSet == 1) {
      result.rechCfgRefreshTime = rechCfgRefreshTime
    }
    if (firstPixelVOSet == 1) {
      result.firstPixelVO = firstPixelVO
    }
    if (pixelVOListSet == 1) {
      result.pixelVOList = pixelVOList
    }
    if (questCompleteVOListSet == 1) {
      result.questCompleteVOList = questCompleteVOList
    }
    return result
  }

  /**
   * Writing a null Data throws; wrap this adapter with nullSafe() where a null payload must be
   * emitted.
   */
  override fun toJson(writer: JsonWriter, value_: TimelineOutput.Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All nineteen names are written in options order, and null values are left to the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("userMoney")
    nullableDoubleAdapter.toJson(writer, value_.userMoney)
    writer.name("unsettleMoney")
    nullableDoubleAdapter.toJson(writer, value_.unsettleMoney)
    writer.name("userNotices")
    nullableListOfUserNoticeAdapter.toJson(writer, value_.userNotices)
    writer.name("betWinNotices")
    nullableListOfBetWinNoticeAdapter.toJson(writer, value_.betWinNotices)
    writer.name("gameWinMoney")
    nullableDoubleAdapter.toJson(writer, value_.gameWinMoney)
    writer.name("lastTurnNum")
    nullableStringAdapter.toJson(writer, value_.lastTurnNum)
    writer.name("serverTime")
    nullableLongAdapter.toJson(writer, value_.serverTime)
    writer.name("redEnpRainVO")
    nullableRedEnpRainDataAdapter.toJson(writer, value_.redEnpRainVO)
    writer.name("maxRewardNotices")
    nullableListOfMaxRewardNoticeAdapter.toJson(writer, value_.maxRewardNotices)
    writer.name("jackpotNotifyVO")
    nullableJackpotNotifyDataAdapter.toJson(writer, value_.jackpotNotifyVO)
    writer.name("jackpotWinnerVOsMap")
    nullableMapOfStringListOfJackpotWinnerVOsAdapter.toJson(writer, value_.jackpotWinnerVOsMap)
    writer.name("thirdJackpot")
    nullableThirdJackpotAdapter.toJson(writer, value_.thirdJackpot)
    writer.name("gameOnlineUserCountList")
    // Goes through the non-null list adapter, matching how fromJson reads this key.
    listOfGameAdapter.toJson(writer, value_.gameOnlineUserCountList)
    writer.name("winBetStatisticNotices")
    nullableListOfWinBetStatisticNoticeDataAdapter.toJson(writer, value_.winBetStatisticNotices)
    writer.name("gameFirmMainTainMap")
    nullableMapOfStringGameFirmAdapter.toJson(writer, value_.gameFirmMainTainMap)
    writer.name("rechCfgRefreshTime")
    nullableStringAdapter.toJson(writer, value_.rechCfgRefreshTime)
    writer.name("firstPixelVO")
    nullablePixelVOAdapter.toJson(writer, value_.firstPixelVO)
    writer.name("pixelVOList")
    nullableListOfPixelVOAdapter.toJson(writer, value_.pixelVOList)
    writer.name("questCompleteVOList")
    nullableListOfQuestCompleteVOAdapter.toJson(writer, value_.questCompleteVOList)
    writer.endObject()
  }

  /**
   * The capacity of 41 is exact: 21 for "GeneratedJsonAdapter(", 19 for "TimelineOutput.Data" and
   * 1 for ")".
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TimelineOutput.Data").append(')')
    }
}
