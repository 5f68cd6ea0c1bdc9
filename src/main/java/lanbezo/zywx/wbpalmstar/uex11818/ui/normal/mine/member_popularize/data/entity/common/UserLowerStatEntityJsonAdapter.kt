/*
 * Maps the JSON object for UserLowerStatEntity onto the entity and back. The constructor obtains
 * two delegates from Moshi: an int one for the count fields registerNum and betNum, and a double
 * one for rechMoney, betMoney, winBetMoney and commission. Reading fills locals and flags by key
 * index, then assigns only the flagged fields to a new entity. Writing always emits all six keys
 * in the order listed in the options.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserLowerStatEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserLowerStatEntity>() {
  /**
   * The indexes follow this order, 0 for registerNum through 5 for commission, and the when
   * branches below are tied to those numbers.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("registerNum", "rechMoney",
      "betNum", "betMoney", "winBetMoney", "commission")

  /**
   * The two counts, registerNum and betNum, use this int delegate.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "registerNum")

  /**
   * Four keys share this double delegate: rechMoney, betMoney, winBetMoney and commission.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "rechMoney")

  /**
   * 41 = 21 for "GeneratedJsonAdapter(" + 19 for "UserLowerStatEntity" + 1 for ")".
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UserLowerStatEntity").append(')')
  }

  override fun fromJson(reader: JsonReader): UserLowerStatEntity {
    var registerNum: Int? = null
    var rechMoney: Double? = null
    var betNum: Int? = null
    var betMoney: Double? = null
    var winBetMoney: Double? = null
    var commission: Double? = null
    // For example, {"betNum":3} sets only betNum_set to 1, so the result gets betNum = 3 and the
    // other five properties stay as the constructor left them.
    var registerNum_set = 0
    var rechMoney_set = 0
    var betNum_set = 0
    var betMoney_set = 0
    var winBetMoney_set = 0
    var commission_set = 0

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          registerNum = nullableIntAdapter.fromJson(reader)
          registerNum_set = 1
        }
        1 -> {
          rechMoney = nullableDoubleAdapter.fromJson(reader)
          rechMoney_set = 1
        }
        2 -> {
          betNum = nullableIntAdapter.fromJson(reader)
          betNum_set = 1
        }
        3 -> {
          betMoney = nullableDoubleAdapter.fromJson(reader)
          betMoney_set = 1
        }
        4 -> {
          winBetMoney = nullableDoubleAdapter.fromJson(reader)
          winBetMoney_set = 1
        }
        5 -> {
          commission = nullableDoubleAdapter.fromJson(reader)
          commission_set = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the loop aligned on the next key, whatever
          // type the unknown value has.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The entity is built only after the closing brace has been read, so a read that fails partway
    // returns no half-filled object.
    val result = UserLowerStatEntity()
    if (registerNum_set != 0) {
      result.registerNum = registerNum
    }
    if (rechMoney_set != 0) {
      result.rechMoney = rechMoney
    }
    if (betNum_set != 0) {
      result.betNum = betNum
    }
    if (betMoney_set != 0) {
      result.betMoney = betMoney
    }
    if (winBetMoney_set != 0) {
      result.winBetMoney = winBetMoney
    }
    if (commission_set != 0) {
      result.commission = commission
    }
    return result
  }

  /**
   * A null entity is rejected here rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: UserLowerStatEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("registerNum")
    nullableIntAdapter.toJson(writer, value_.registerNum)
    writer.name("rechMoney")
    nullableDoubleAdapter.toJson(writer, value_.rechMoney)
    writer.name("betNum")
    nullableIntAdapter.toJson(writer, value_.betNum)
    writer.name("betMoney")
    nullableDoubleAdapter.toJson(writer, value_.betMoney)
    writer.name("winBetMoney")
    nullableDoubleAdapter.toJson(writer, value_.winBetMoney)
    writer.name("commission")
    nullableDoubleAdapter.toJson(writer, value_.commission)
    writer.endObject()
  }
}
