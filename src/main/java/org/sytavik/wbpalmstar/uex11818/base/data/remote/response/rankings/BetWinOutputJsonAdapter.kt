/*
 * Converts JSON objects to BetWinOutput and back through Moshi's streaming JsonReader and
 * JsonWriter. fromJson matches each name in the object against a fixed option list and decodes its
 * value with one of four shared boxed-type adapters. It then copies onto a freshly constructed
 * BetWinOutput only the fields whose names appeared. toJson writes all nine properties in a fixed
 * order with the same adapters, which are resolved once from the Moshi instance given to the
 * constructor.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [BetWinOutput]; only properties present in the JSON are assigned.
 */
@Suppress("SyntheticAccessor", "NullableProblems",
  "USELESS_CAST", "MemberVisibilityCanBePrivate")
class BetWinOutputJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BetWinOutput>() {

  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson must keep this exact order; inserting or reordering a name shifts every later case.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId",
      "gameId",
      "gameName",
      "turnNum",
      "userName",
      "nickName",
      "rewardRebate",
      "openTime",
      "iconUrl")

  /**
   * Asking for the boxed type (javaObjectType) gives a nullable adapter, so a JSON null decodes to
   * null instead of failing; the string adapter below is shared by all six string fields.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "userId")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "gameId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "gameName")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "rewardRebate")

  override fun toString(): kotlin.String =
      buildString(34) {
        append("GeneratedJsonAdapter(").append("BetWinOutput").append(')')
      }

  override fun fromJson(reader: JsonReader): BetWinOutput {
    var userId: Long? = null
    var gameId: Int? = null
    var gameName: String? = null
    var turnNum: String? = null
    var userName: String? = null
    var nickName: String? = null
    var rewardRebate: Double? = null
    var openTime: String? = null
    var iconUrl: String? = null
    // Each flag records that its name was present, so an explicit JSON null can be told apart from
    // an absent key.
    var userIdSet = false
    var gameIdSet = false
    var gameNameSet = false
    var turnNumSet = false
    var userNameSet = false
    var nickNameSet = false
    var rewardRebateSet = false
    var openTimeSet = false
    var iconUrlSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0// userId -> Long
      -> {
          userId = nullableLongAdapter.fromJson(reader)
          userIdSet = true
        }
        1// gameId
      -> {
          gameId = nullableIntAdapter.fromJson(reader)
          gameIdSet = true
        }
        2// gameName
      -> {
          gameName = nullableStringAdapter.fromJson(reader)
          gameNameSet = true
        }
        3// turnNum
      -> {
          turnNum = nullableStringAdapter.fromJson(reader)
          turnNumSet = true
        }
        4// userName
      -> {
          userName = nullableStringAdapter.fromJson(reader)
          userNameSet = true
        }
        5// nickName
      -> {
          nickName = nullableStringAdapter.fromJson(reader)
          nickNameSet = true
        }
        6// rewardRebate
      -> {
          rewardRebate = nullableDoubleAdapter.fromJson(reader)
          rewardRebateSet = true
        }
        7// openTime
      -> {
          openTime = nullableStringAdapter.fromJson(reader)
          openTimeSet = true
        }
        8// iconUrl
      -> {
          iconUrl = nullableStringAdapter.fromJson(reader)
          iconUrlSet = true
        }
        -1// Unknown name, skip
      -> {
          // skipName drops the unmatched name and skipValue then discards its whole value, nested
          // objects or arrays included, so the loop resumes at the next name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key keeps whatever default the no-argument constructor assigns, while a key sent
    // as null overwrites it with null; for example {"gameId":null} sets gameId to null and leaves
    // userId untouched.
    return BetWinOutput().let { result ->
      if (userIdSet) result.userId = userId
      if (gameIdSet) result.gameId = gameId
      if (gameNameSet) result.gameName = gameName
      if (turnNumSet) result.turnNum = turnNum
      if (userNameSet) result.userName = userName
      if (nickNameSet) result.nickName = nickName
      if (rewardRebateSet) result.rewardRebate = rewardRebate
      if (openTimeSet) result.openTime = openTime
      if (iconUrlSet) result.iconUrl = iconUrl
      result
    }
  }

  override fun toJson(writer: JsonWriter, value_: BetWinOutput?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, null or not; whether a null one appears as a name with null or is
    // dropped depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("userId")
    nullableLongAdapter.toJson(writer, value_.userId)
    writer.name("gameId")
    nullableIntAdapter.toJson(writer, value_.gameId)
    writer.name("gameName")
    nullableStringAdapter.toJson(writer, value_.gameName)
    writer.name("turnNum")
    nullableStringAdapter.toJson(writer, value_.turnNum)
    writer.name("userName")
    nullableStringAdapter.toJson(writer, value_.userName)
    writer.name("nickName")
    nullableStringAdapter.toJson(writer, value_.nickName)
    writer.name("rewardRebate")
    nullableDoubleAdapter.toJson(writer, value_.rewardRebate)
    writer.name("openTime")
    nullableStringAdapter.toJson(writer, value_.openTime)
    writer.name("iconUrl")
    nullableStringAdapter.toJson(writer, value_.iconUrl)
    writer.endObject()
  }
}
