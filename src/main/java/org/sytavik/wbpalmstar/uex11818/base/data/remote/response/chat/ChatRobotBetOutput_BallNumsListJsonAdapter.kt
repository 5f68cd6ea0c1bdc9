/*
 * Converts one BallNumsList JSON object with fourteen named fields, covering ids, names, money
 * amounts, a close flag and a nested list of Play entries. fromJson matches each name against the
 * option table, decodes the value with the adapter for its type and stores it in a local variable.
 * It then fills a default BallNumsList, setting nullable fields only when their key appeared and
 * the two non-null fields only when their local is non-null. toJson writes all fourteen names in
 * option order. The Int?, String? and Double? adapters are each shared by several fields of that
 * type.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ChatRobotBetOutput_BallNumsListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChatRobotBetOutput.BallNumsList>() {
  /**
   * selectName returns the position in this list, so the when branches 0 to 13 must follow this
   * order. For example, winRate is index 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gameId", "platCode",
      "totalNums", "nickName", "betId", "totalMoney", "playCateId", "turnNum", "winRate",
      "betList", "maxBetMoney", "betMoney", "predictorId", "isClose")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "gameId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "platCode")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "betId")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "totalMoney")

  /**
   * Unlike the adapters around it, this one is for a non-null Int and is used only for playCateId.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "playCateId")

  /**
   * Nested Play objects are decoded by the adapter the Moshi instance provides for Play, so this
   * class never reads their fields itself.
   */
  private val mutableListOfPlayAdapter: JsonAdapter<MutableList<ChatRobotBetOutput.Play>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      ChatRobotBetOutput.Play::class.java), emptySet(), "betList")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isClose")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("ChatRobotBetOutput.BallNumsList").append(')') }

  override fun fromJson(reader: JsonReader): ChatRobotBetOutput.BallNumsList {
    // Track which nullable fields were present, so absent ones keep their defaults
    var gameIdSet = false
    var platCodeSet = false
    var totalNumsSet = false
    var nickNameSet = false
    var betIdSet = false
    var totalMoneySet = false
    var turnNumSet = false
    var winRateSet = false
    var maxBetMoneySet = false
    var betMoneySet = false
    var predictorIdSet = false
    var isCloseSet = false
    var gameId: Int? = null
    var platCode: String? = null
    var totalNums: Int? = null
    var nickName: String? = null
    var betId: Long? = null
    var totalMoney: Double? = null
    // playCateId and betList get no set flag. A missing key shows up as a local that is still
    // null, which works because a JSON null for either field is rejected.
    var playCateId: Int? = null
    var turnNum: String? = null
    var winRate: String? = null
    var betList: MutableList<ChatRobotBetOutput.Play>? = null
    var maxBetMoney: Double? = null
    var betMoney: Double? = null
    var predictorId: Int? = null
    var isClose: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          gameId = nullableIntAdapter.fromJson(reader)
          gameIdSet = true
        }
        1 -> {
          platCode = nullableStringAdapter.fromJson(reader)
          platCodeSet = true
        }
        2 -> {
          totalNums = nullableIntAdapter.fromJson(reader)
          totalNumsSet = true
        }
        3 -> {
          nickName = nullableStringAdapter.fromJson(reader)
          nickNameSet = true
        }
        4 -> {
          betId = nullableLongAdapter.fromJson(reader)
          betIdSet = true
        }
        5 -> {
          totalMoney = nullableDoubleAdapter.fromJson(reader)
          totalMoneySet = true
        }
        6 -> {
          // A JSON null here ends in an error instead of a null field, since playCateId must be a
          // plain Int.
          playCateId = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("playCateId", "playCateId", reader)
        }
        7 -> {
          turnNum = nullableStringAdapter.fromJson(reader)
          turnNumSet = true
        }
        8 -> {
          winRate = nullableStringAdapter.fromJson(reader)
          winRateSet = true
        }
        9 -> {
          // As with playCateId, a JSON null betList raises an error, while an absent key just
          // leaves the local null.
          betList = mutableListOfPlayAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("betList", "betList", reader)
        }
        10 -> {
          maxBetMoney = nullableDoubleAdapter.fromJson(reader)
          maxBetMoneySet = true
        }
        11 -> {
          betMoney = nullableDoubleAdapter.fromJson(reader)
          betMoneySet = true
        }
        12 -> {
          predictorId = nullableIntAdapter.fromJson(reader)
          predictorIdSet = true
        }
        13 -> {
          isClose = nullableBooleanAdapter.fromJson(reader)
          isCloseSet = true
        }
      }
    }
    reader.endObject()
    // The no-argument constructor supplies every default, and the lines below overwrite only what
    // was read. The order of keys in the input therefore does not matter, and a repeated key keeps
    // its last value.
    val result = ChatRobotBetOutput.BallNumsList()
    // For example, {"gameId":null} sets gameIdSet and stores null over the default, whereas
    // leaving gameId out keeps the default.
    if (gameIdSet) result.gameId = gameId
    if (platCodeSet) result.platCode = platCode
    if (totalNumsSet) result.totalNums = totalNums
    if (nickNameSet) result.nickName = nickName
    if (betIdSet) result.betId = betId
    if (totalMoneySet) result.totalMoney = totalMoney
    // For example, input without playCateId leaves the local null, so the constructor's value is
    // kept, while "playCateId":7 sets 7.
    result.playCateId = playCateId ?: result.playCateId
    if (turnNumSet) result.turnNum = turnNum
    if (winRateSet) result.winRate = winRate
    result.betList = betList ?: result.betList
    if (maxBetMoneySet) result.maxBetMoney = maxBetMoney
    if (betMoneySet) result.betMoney = betMoney
    if (predictorIdSet) result.predictorId = predictorId
    if (isCloseSet) result.isClose = isClose
    return result
  }

  override fun toJson(writer: JsonWriter, value_: ChatRobotBetOutput.BallNumsList?) {
    // A null value is refused here rather than being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gameId")
    nullableIntAdapter.toJson(writer, value_.gameId)
    writer.name("platCode")
    nullableStringAdapter.toJson(writer, value_.platCode)
    writer.name("totalNums")
    nullableIntAdapter.toJson(writer, value_.totalNums)
    writer.name("nickName")
    nullableStringAdapter.toJson(writer, value_.nickName)
    writer.name("betId")
    nullableLongAdapter.toJson(writer, value_.betId)
    writer.name("totalMoney")
    nullableDoubleAdapter.toJson(writer, value_.totalMoney)
    writer.name("playCateId")
    // playCateId goes through the non-null Int adapter, so it is written as a number, never as
    // null.
    intAdapter.toJson(writer, value_.playCateId)
    writer.name("turnNum")
    nullableStringAdapter.toJson(writer, value_.turnNum)
    writer.name("winRate")
    nullableStringAdapter.toJson(writer, value_.winRate)
    writer.name("betList")
    mutableListOfPlayAdapter.toJson(writer, value_.betList)
    writer.name("maxBetMoney")
    nullableDoubleAdapter.toJson(writer, value_.maxBetMoney)
    writer.name("betMoney")
    nullableDoubleAdapter.toJson(writer, value_.betMoney)
    writer.name("predictorId")
    nullableIntAdapter.toJson(writer, value_.predictorId)
    writer.name("isClose")
    nullableBooleanAdapter.toJson(writer, value_.isClose)
    writer.endObject()
  }
}
