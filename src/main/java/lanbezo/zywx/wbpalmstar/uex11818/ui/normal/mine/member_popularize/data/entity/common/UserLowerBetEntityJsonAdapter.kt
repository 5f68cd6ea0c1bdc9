/*
 * Converts JSON objects to and from UserLowerBetEntity using Moshi's streaming reader and writer.
 * The constructor asks the Moshi instance for one delegate adapter per value type: string, long,
 * double, int and Number. fromJson sends each recognized key, by its index in the options table,
 * to the matching delegate and keeps the value in a local along with a flag. It then builds the
 * entity with its no-argument constructor and assigns only the flagged properties. toJson walks
 * the same twelve keys in a fixed order and hands each property, null or not, to its delegate.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserLowerBetEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserLowerBetEntity>() {
  /**
   * The order of these names fixes the indexes that selectName returns, from "userName" at 0 to
   * "commission" at 11. The when branches in fromJson are keyed on those numbers, so inserting a
   * name in the middle would shift every later branch onto the wrong property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userName", "gameName",
      "addTime", "turnNum", "betInfo", "openNum", "betMoney", "type", "reward", "rewardRebate",
      "result", "commission")

  /**
   * Five keys share this string delegate: userName, gameName, turnNum, betInfo and openNum. The
   * trailing name is only the first property that uses it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "userName")

  /**
   * javaObjectType asks for the boxed Long rather than the primitive, which matches the nullable
   * Long? the adapter is declared with.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "addTime")

  /**
   * betMoney, reward and rewardRebate all go through this one double delegate.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "betMoney")

  /**
   * The "type" and "result" keys share this int delegate.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "type")

  /**
   * commission is typed as the abstract Number, so the concrete numeric class it holds after
   * reading is whatever this delegate returns.
   */
  private val nullableNumberAdapter: JsonAdapter<Number?> = moshi.adapter(Number::class.java,
      emptySet(), "commission")

  /**
   * The capacity of 40 is the exact length of the text: 21 for "GeneratedJsonAdapter(", 18 for the
   * entity name and 1 for ")".
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UserLowerBetEntity").append(')')
  }

  override fun fromJson(reader: JsonReader): UserLowerBetEntity {
    var userName: String? = null
    var gameName: String? = null
    var addTime: Long? = null
    var turnNum: String? = null
    var betInfo: String? = null
    var openNum: String? = null
    var betMoney: Double? = null
    var type: Int? = null
    var reward: Double? = null
    var rewardRebate: Double? = null
    var result: Int? = null
    var commission: Number? = null
    // Each _set flag tells "key absent" apart from "key present with null". For {"userName":null}
    // the flag becomes 1 and null is assigned. For {} it stays 0, and the entity keeps whatever
    // its constructor set.
    var userName_set = 0
    var gameName_set = 0
    var addTime_set = 0
    var turnNum_set = 0
    var betInfo_set = 0
    var openNum_set = 0
    var betMoney_set = 0
    var type_set = 0
    var reward_set = 0
    var rewardRebate_set = 0
    var result_set = 0
    var commission_set = 0

    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, its branch runs twice and the later value overwrites the earlier
      // one. For example, {"type":1,"type":2} ends with type = 2.
      when (reader.selectName(options)) {
        0 -> {
          userName = nullableStringAdapter.fromJson(reader)
          userName_set = 1
        }
        1 -> {
          gameName = nullableStringAdapter.fromJson(reader)
          gameName_set = 1
        }
        2 -> {
          addTime = nullableLongAdapter.fromJson(reader)
          addTime_set = 1
        }
        3 -> {
          turnNum = nullableStringAdapter.fromJson(reader)
          turnNum_set = 1
        }
        4 -> {
          betInfo = nullableStringAdapter.fromJson(reader)
          betInfo_set = 1
        }
        5 -> {
          openNum = nullableStringAdapter.fromJson(reader)
          openNum_set = 1
        }
        6 -> {
          betMoney = nullableDoubleAdapter.fromJson(reader)
          betMoney_set = 1
        }
        7 -> {
          type = nullableIntAdapter.fromJson(reader)
          type_set = 1
        }
        8 -> {
          reward = nullableDoubleAdapter.fromJson(reader)
          reward_set = 1
        }
        9 -> {
          rewardRebate = nullableDoubleAdapter.fromJson(reader)
          rewardRebate_set = 1
        }
        10 -> {
          result = nullableIntAdapter.fromJson(reader)
          result_set = 1
        }
        11 -> {
          commission = nullableNumberAdapter.fromJson(reader)
          commission_set = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue passes over the whole value, including nested objects or arrays, so an extra
          // key of any shape leaves the reader at the next name.
          reader.skipValue()
        }
      }
    }
    // This consumes the closing brace, which leaves the reader just past this object for whoever
    // called it.
    reader.endObject()
    // The name has a trailing underscore because the local "result" already holds the JSON
    // "result" field.
    val result_ = UserLowerBetEntity()
    if (userName_set != 0) {
      result_.userName = userName
    }
    if (gameName_set != 0) {
      result_.gameName = gameName
    }
    if (addTime_set != 0) {
      result_.addTime = addTime
    }
    if (turnNum_set != 0) {
      result_.turnNum = turnNum
    }
    if (betInfo_set != 0) {
      result_.betInfo = betInfo
    }
    if (openNum_set != 0) {
      result_.openNum = openNum
    }
    if (betMoney_set != 0) {
      result_.betMoney = betMoney
    }
    if (type_set != 0) {
      result_.type = type
    }
    if (reward_set != 0) {
      result_.reward = reward
    }
    if (rewardRebate_set != 0) {
      result_.rewardRebate = rewardRebate
    }
    if (result_set != 0) {
      result_.result = result
    }
    if (commission_set != 0) {
      result_.commission = commission
    }
    return result_
  }

  /**
   * Only a non-null entity can be written. Callers with a possibly null value need the nullSafe
   * wrapper named in the message.
   */
  override fun toJson(writer: JsonWriter, value_: UserLowerBetEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All twelve keys are written every time, whatever was present when the entity was read. So
    // reading {} and writing it back produces an object that lists every key.
    writer.beginObject()
    writer.name("userName")
    nullableStringAdapter.toJson(writer, value_.userName)
    writer.name("gameName")
    nullableStringAdapter.toJson(writer, value_.gameName)
    writer.name("addTime")
    nullableLongAdapter.toJson(writer, value_.addTime)
    writer.name("turnNum")
    nullableStringAdapter.toJson(writer, value_.turnNum)
    writer.name("betInfo")
    nullableStringAdapter.toJson(writer, value_.betInfo)
    writer.name("openNum")
    nullableStringAdapter.toJson(writer, value_.openNum)
    writer.name("betMoney")
    nullableDoubleAdapter.toJson(writer, value_.betMoney)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("reward")
    nullableDoubleAdapter.toJson(writer, value_.reward)
    writer.name("rewardRebate")
    nullableDoubleAdapter.toJson(writer, value_.rewardRebate)
    writer.name("result")
    nullableIntAdapter.toJson(writer, value_.result)
    writer.name("commission")
    nullableNumberAdapter.toJson(writer, value_.commission)
    writer.endObject()
  }
}
