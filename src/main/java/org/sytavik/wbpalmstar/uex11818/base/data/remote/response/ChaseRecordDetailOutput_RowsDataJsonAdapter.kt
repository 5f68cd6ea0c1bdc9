/*
 * Maps a JSON object with fifteen named keys to and from ChaseRecordDetailOutput.RowsData.
 * fromJson keeps one local value and one presence flag per key and fills them in a single pass, in
 * whatever order the keys arrive. It then copies into a new RowsData only the properties whose key
 * was seen. Five value adapters are fetched from the Moshi instance once, at construction.
 * Properties of the same type share one adapter, and a list adapter handles the nested userBets
 * array. toJson writes all fifteen keys in the fixed order of the options table.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class ChaseRecordDetailOutput_RowsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChaseRecordDetailOutput.RowsData>() {
  /**
   * selectName matches a key to its position here, so "num" yields 8 and reaches the num branch.
   * Inserting or reordering names means renumbering every branch. Unknown keys give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "orderNo", "gameId",
      "gameName", "playCate", "play", "playName", "playCateName", "num", "betInfo", "addTime",
      "totalMoney", "stopWin", "status", "userBets")

  /**
   * Shared by id, gameId, num, stopWin and status. The boxed type lets each of them accept JSON
   * null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  /**
   * Shared by all six string keys.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "orderNo")

  /**
   * addTime is read as a Long, so values beyond Int range decode intact. A fractional number fails
   * here rather than being truncated.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "addTime")

  /**
   * totalMoney is read as a Double, so both integral and fractional numbers are accepted; for
   * example, 10 becomes 10.0.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "totalMoney")

  /**
   * The parameterized type describes List<ChaseBets>, so Moshi resolves a collection adapter that
   * decodes each ChaseBets element with its own adapter.
   */
  private val nullableMutableListOfChaseBetsAdapter:
      JsonAdapter<MutableList<ChaseRecordDetailOutput.ChaseBets>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ChaseRecordDetailOutput.ChaseBets::class.java), emptySet(), "userBets")

  public override fun fromJson(reader: JsonReader): ChaseRecordDetailOutput.RowsData {
    var id: Int? = null
    var orderNo: String? = null
    var gameId: Int? = null
    var gameName: String? = null
    var playCate: String? = null
    var play: String? = null
    var playName: String? = null
    var playCateName: String? = null
    var num: Int? = null
    var betInfo: String? = null
    var addTime: Long? = null
    var totalMoney: Double? = null
    var stopWin: Int? = null
    var status: Int? = null
    var userBets: MutableList<ChaseRecordDetailOutput.ChaseBets>? = null
    // The flags record presence, not value. A key given as null still sets its flag to 1, so the
    // null overwrites the constructor default.
    var id_set: Int = 0
    var orderNo_set: Int = 0
    var gameId_set: Int = 0
    var gameName_set: Int = 0
    var playCate_set: Int = 0
    var play_set: Int = 0
    var playName_set: Int = 0
    var playCateName_set: Int = 0
    var num_set: Int = 0
    var betInfo_set: Int = 0
    var addTime_set: Int = 0
    var totalMoney_set: Int = 0
    var stopWin_set: Int = 0
    var status_set: Int = 0
    var userBets_set: Int = 0
    reader.beginObject()
    // A key repeated in the input is decoded each time, and the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          id_set = 1
        }
        1 -> {
          orderNo = nullableStringAdapter.fromJson(reader)
          orderNo_set = 1
        }
        2 -> {
          gameId = nullableIntAdapter.fromJson(reader)
          gameId_set = 1
        }
        3 -> {
          gameName = nullableStringAdapter.fromJson(reader)
          gameName_set = 1
        }
        4 -> {
          playCate = nullableStringAdapter.fromJson(reader)
          playCate_set = 1
        }
        5 -> {
          play = nullableStringAdapter.fromJson(reader)
          play_set = 1
        }
        6 -> {
          playName = nullableStringAdapter.fromJson(reader)
          playName_set = 1
        }
        7 -> {
          playCateName = nullableStringAdapter.fromJson(reader)
          playCateName_set = 1
        }
        8 -> {
          num = nullableIntAdapter.fromJson(reader)
          num_set = 1
        }
        9 -> {
          betInfo = nullableStringAdapter.fromJson(reader)
          betInfo_set = 1
        }
        10 -> {
          addTime = nullableLongAdapter.fromJson(reader)
          addTime_set = 1
        }
        11 -> {
          totalMoney = nullableDoubleAdapter.fromJson(reader)
          totalMoney_set = 1
        }
        12 -> {
          stopWin = nullableIntAdapter.fromJson(reader)
          stopWin_set = 1
        }
        13 -> {
          status = nullableIntAdapter.fromJson(reader)
          status_set = 1
        }
        14 -> {
          userBets = nullableMutableListOfChaseBetsAdapter.fromJson(reader)
          userBets_set = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including nested objects or arrays, which keeps
          // the reader aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The instance is built with the no-argument constructor and filled by assignment. Any key
    // absent from the JSON keeps whatever default RowsData declares.
    val result = ChaseRecordDetailOutput.RowsData()
    if (id_set != 0) {
      result.id = id
    }
    if (orderNo_set != 0) {
      result.orderNo = orderNo
    }
    if (gameId_set != 0) {
      result.gameId = gameId
    }
    if (gameName_set != 0) {
      result.gameName = gameName
    }
    if (playCate_set != 0) {
      result.playCate = playCate
    }
    if (play_set != 0) {
      result.play = play
    }
    if (playName_set != 0) {
      result.playName = playName
    }
    if (playCateName_set != 0) {
      result.playCateName = playCateName
    }
    if (num_set != 0) {
      result.num = num
    }
    if (betInfo_set != 0) {
      result.betInfo = betInfo
    }
    if (addTime_set != 0) {
      result.addTime = addTime
    }
    if (totalMoney_set != 0) {
      result.totalMoney = totalMoney
    }
    if (stopWin_set != 0) {
      result.stopWin = stopWin
    }
    if (status_set != 0) {
      result.status = status
    }
    if (userBets_set != 0) {
      result.userBets = userBets
    }
    return result
  }

  /**
   * A null root throws. Nested values, including a null userBets list, go to their adapters as
   * they are.
   */
  public override fun toJson(writer: JsonWriter, value_: ChaseRecordDetailOutput.RowsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("orderNo")
    nullableStringAdapter.toJson(writer, value_.orderNo)
    writer.name("gameId")
    nullableIntAdapter.toJson(writer, value_.gameId)
    writer.name("gameName")
    nullableStringAdapter.toJson(writer, value_.gameName)
    writer.name("playCate")
    nullableStringAdapter.toJson(writer, value_.playCate)
    writer.name("play")
    nullableStringAdapter.toJson(writer, value_.play)
    writer.name("playName")
    nullableStringAdapter.toJson(writer, value_.playName)
    writer.name("playCateName")
    nullableStringAdapter.toJson(writer, value_.playCateName)
    writer.name("num")
    nullableIntAdapter.toJson(writer, value_.num)
    writer.name("betInfo")
    nullableStringAdapter.toJson(writer, value_.betInfo)
    writer.name("addTime")
    nullableLongAdapter.toJson(writer, value_.addTime)
    writer.name("totalMoney")
    nullableDoubleAdapter.toJson(writer, value_.totalMoney)
    writer.name("stopWin")
    nullableIntAdapter.toJson(writer, value_.stopWin)
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("userBets")
    nullableMutableListOfChaseBetsAdapter.toJson(writer, value_.userBets)
    writer.endObject()
  }

  /**
   * The capacity of 54 equals 21 for the prefix, 32 for "ChaseRecordDetailOutput.RowsData" and 1
   * for the closing parenthesis.
   */
  public override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("ChaseRecordDetailOutput.RowsData").append(')') }

}
