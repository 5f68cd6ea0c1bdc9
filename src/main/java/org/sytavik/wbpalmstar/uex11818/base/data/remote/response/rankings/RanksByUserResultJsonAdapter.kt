/*
 * Maps JSON objects to RanksByUserResult and back with Moshi's streaming API. fromJson resolves
 * each name to an index against a fixed seven-name option list, decodes the value with one of five
 * shared boxed-type adapters and notes that the name was seen. Only the seen fields are then
 * assigned onto a new RanksByUserResult. toJson writes all seven properties in the same fixed
 * order, using adapters looked up once from the constructor's Moshi instance.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [RanksByUserResult]; only properties present in the JSON are assigned.
 */
@Suppress("SyntheticAccessor", "NullableProblems",
  "USELESS_CAST", "MemberVisibilityCanBePrivate")
class RanksByUserResultJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RanksByUserResult>() {

  /**
   * The when in fromJson depends on these positions, with index 0 for rank and 6 for winMoney, so
   * the list and the branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rank",
      "userFk",
      "nickName",
      "likeCount",
      "followed",
      "userId",
      "winMoney")

  /**
   * rank and likeCount share this Int adapter; as a boxed type it returns null for a JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "rank")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "userFk")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "followed")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "userId")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "winMoney")

  override fun toString(): kotlin.String =
      buildString(39) {
        append("GeneratedJsonAdapter(").append("RanksByUserResult").append(')')
      }

  override fun fromJson(reader: JsonReader): RanksByUserResult {
    var rank: Int? = null
    var userFk: String? = null
    var nickName: String? = null
    var likeCount: Int? = null
    var followed: Boolean? = null
    var userId: Long? = null
    var winMoney: Double? = null
    // These flags separate a missing key from one sent as null; without them every absent field
    // would be overwritten with null.
    var rankSet = false
    var userFkSet = false
    var nickNameSet = false
    var likeCountSet = false
    var followedSet = false
    var userIdSet = false
    var winMoneySet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0// rank
      -> {
          rank = nullableIntAdapter.fromJson(reader)
          rankSet = true
        }
        1// userFk
      -> {
          userFk = nullableStringAdapter.fromJson(reader)
          userFkSet = true
        }
        2// nickName
      -> {
          nickName = nullableStringAdapter.fromJson(reader)
          nickNameSet = true
        }
        3// likeCount
      -> {
          likeCount = nullableIntAdapter.fromJson(reader)
          likeCountSet = true
        }
        4// followed
      -> {
          followed = nullableBooleanAdapter.fromJson(reader)
          followedSet = true
        }
        5// userId -> Long
      -> {
          userId = nullableLongAdapter.fromJson(reader)
          userIdSet = true
        }
        6// winMoney
      -> {
          winMoney = nullableDoubleAdapter.fromJson(reader)
          winMoneySet = true
        }
        -1// Unknown name, skip
      -> {
          // Names not in options are consumed along with their value, nested content included, so
          // the loop continues at the next name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, the JSON {"rank":3} yields rank 3, with the other six properties left at their
    // RanksByUserResult() defaults.
    return RanksByUserResult().let { result ->
      if (rankSet) result.rank = rank
      if (userFkSet) result.userFk = userFk
      if (nickNameSet) result.nickName = nickName
      if (likeCountSet) result.likeCount = likeCount
      if (followedSet) result.followed = followed
      if (userIdSet) result.userId = userId
      if (winMoneySet) result.winMoney = winMoney
      result
    }
  }

  override fun toJson(writer: JsonWriter, value_: RanksByUserResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null properties are still passed to the adapters, which write a null; the JsonWriter's
    // serializeNulls setting decides whether the name appears.
    writer.beginObject()
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value_.rank)
    writer.name("userFk")
    nullableStringAdapter.toJson(writer, value_.userFk)
    writer.name("nickName")
    nullableStringAdapter.toJson(writer, value_.nickName)
    writer.name("likeCount")
    nullableIntAdapter.toJson(writer, value_.likeCount)
    writer.name("followed")
    nullableBooleanAdapter.toJson(writer, value_.followed)
    writer.name("userId")
    nullableLongAdapter.toJson(writer, value_.userId)
    writer.name("winMoney")
    nullableDoubleAdapter.toJson(writer, value_.winMoney)
    writer.endObject()
  }
}
