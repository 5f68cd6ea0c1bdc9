/*
 * Maps JSON objects to and from RechargeConfigOutput.RechAct instances for Moshi. fromJson reads
 * each known key into a local variable, using the key's index in options to pick the branch, and
 * skips unknown keys. Only after the whole object has been read does it create a RechAct with its
 * no-argument constructor and copy in the values that appeared. toJson writes the same seventeen
 * properties in the options order. Both directions delegate values to five adapters that are built
 * once, in the constructor, from the Moshi instance. Between calls the adapter keeps no state
 * except those five adapters.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * The constructor uses the Moshi instance only to look up the nested adapters. Moshi is a plain
 * parameter, not a property, so it is not kept after construction.
 */
@Suppress("Unused")
class RechargeConfigOutput_RechActJsonAdapter(
        moshi: Moshi
) : JsonAdapter<RechargeConfigOutput.RechAct>() {
  /**
   * The index of each name here is its branch number in fromJson. Adding or reordering names must
   * keep both in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "activityName",
      "validCheckPercentage", "feePercentage", "betMoneySettings", "awardPercentage", "maxAward",
      "h5Image", "pcImage", "sort", "cycle", "channels", "minRechMoney", "turnoverType",
      "rechDailyClaimLimit", "checked", "prizeList")

  /**
   * Non-null adapter: a JSON null for id is treated as an error, not stored as a value.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * One instance handles all thirteen nullable string keys, from activityName through
   * rechDailyClaimLimit. The last argument to moshi.adapter names only activityName, but the same
   * adapter reads and writes every other string key except id.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "activityName")

  /**
   * The type is built from List and BetMoneySettings. The result is held as a MutableList because
   * that is the type assigned to the betMoneySettings property.
   */
  private val nullableMutableListOfBetMoneySettingsAdapter:
      JsonAdapter<MutableList<RechargeConfigOutput.BetMoneySettings>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RechargeConfigOutput.BetMoneySettings::class.java), emptySet(), "betMoneySettings")

  /**
   * The primitive boolean type means checked cannot hold null, so a JSON null fails instead of
   * clearing it.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "checked")

  /**
   * Unlike betMoneySettings, prizeList is typed as a read-only List. A JSON null for it is stored
   * as null, not as an empty list.
   */
  private val nullableListOfPrizeAdapter: JsonAdapter<List<RechargeConfigOutput.Prize>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RechargeConfigOutput.Prize::class.java), emptySet(), "prizeList")

  /**
   * Example: {"id":"7","checked":true,"sort":null,"x":1} gives id "7" and checked true. sort
   * becomes null because its key appeared. x is skipped, and every other property keeps its
   * constructor default.
   */
  override fun fromJson(reader: JsonReader): RechargeConfigOutput.RechAct {
    // id and checked have no Set flag. A JSON null for either throws, so a null here only ever
    // means the key was absent.
    var id: String? = null
    var activityName: String? = null
    var activityNameSet = false
    var validCheckPercentage: String? = null
    var validCheckPercentageSet = false
    var feePercentage: String? = null
    var feePercentageSet = false
    var betMoneySettings: MutableList<RechargeConfigOutput.BetMoneySettings>? = null
    var betMoneySettingsSet = false
    var awardPercentage: String? = null
    var awardPercentageSet = false
    var maxAward: String? = null
    var maxAwardSet = false
    var h5Image: String? = null
    var h5ImageSet = false
    var pcImage: String? = null
    var pcImageSet = false
    var sort: String? = null
    var sortSet = false
    var cycle: String? = null
    var cycleSet = false
    var channels: String? = null
    var channelsSet = false
    var minRechMoney: String? = null
    var minRechMoneySet = false
    var turnoverType: String? = null
    var turnoverTypeSet = false
    var rechDailyClaimLimit: String? = null
    var rechDailyClaimLimitSet = false
    var checked: Boolean? = null
    var prizeList: List<RechargeConfigOutput.Prize>? = null
    var prizeListSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matched name, or -1 for a name not in options. A
      // repeated key runs its branch again and overwrites the earlier local value.
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader)
          // The error names the property, the JSON key and the reader's path, so the bad value can
          // be found in the payload.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          activityName = nullableStringAdapter.fromJson(reader)
          activityNameSet = true
        }
        2 -> {
          validCheckPercentage = nullableStringAdapter.fromJson(reader)
          validCheckPercentageSet = true
        }
        3 -> {
          feePercentage = nullableStringAdapter.fromJson(reader)
          feePercentageSet = true
        }
        4 -> {
          // The list adapter reads the whole nested array. It reads each element with the
          // BetMoneySettings adapter from the same Moshi instance.
          betMoneySettings = nullableMutableListOfBetMoneySettingsAdapter.fromJson(reader)
          betMoneySettingsSet = true
        }
        5 -> {
          awardPercentage = nullableStringAdapter.fromJson(reader)
          awardPercentageSet = true
        }
        6 -> {
          maxAward = nullableStringAdapter.fromJson(reader)
          maxAwardSet = true
        }
        7 -> {
          h5Image = nullableStringAdapter.fromJson(reader)
          h5ImageSet = true
        }
        8 -> {
          pcImage = nullableStringAdapter.fromJson(reader)
          pcImageSet = true
        }
        9 -> {
          sort = nullableStringAdapter.fromJson(reader)
          sortSet = true
        }
        10 -> {
          cycle = nullableStringAdapter.fromJson(reader)
          cycleSet = true
        }
        11 -> {
          channels = nullableStringAdapter.fromJson(reader)
          channelsSet = true
        }
        12 -> {
          minRechMoney = nullableStringAdapter.fromJson(reader)
          minRechMoneySet = true
        }
        13 -> {
          turnoverType = nullableStringAdapter.fromJson(reader)
          turnoverTypeSet = true
        }
        14 -> {
          rechDailyClaimLimit = nullableStringAdapter.fromJson(reader)
          rechDailyClaimLimitSet = true
        }
        15 -> {
          checked = booleanAdapter.fromJson(reader)
          if (checked == null) {
            throw Util.unexpectedNull("checked", "checked", reader)
          }
        }
        16 -> {
          prizeList = nullableListOfPrizeAdapter.fromJson(reader)
          prizeListSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, so the reader sits just past this object. This matters
    // when a caller such as a list adapter goes on to read the next element.
    reader.endObject()
    // The RechAct is built only after every key has been read. A throw from any branch, such as a
    // null id, therefore leaves no partly filled object behind.
    return RechargeConfigOutput.RechAct().apply {
      // If id was absent, the constructor default stays in place.
      this.id = id ?: this.id
      // For the optional fields, a present null clears the default and an absent key keeps it.
      if (activityNameSet) {
        // Inside apply, this.activityName is the new object's property, while the bare name is the
        // local value read from JSON. Dropping the this. prefix would assign the local to itself.
        this.activityName = activityName
      }
      if (validCheckPercentageSet) {
        this.validCheckPercentage = validCheckPercentage
      }
      if (feePercentageSet) {
        this.feePercentage = feePercentage
      }
      if (betMoneySettingsSet) {
        this.betMoneySettings = betMoneySettings
      }
      if (awardPercentageSet) {
        this.awardPercentage = awardPercentage
      }
      if (maxAwardSet) {
        this.maxAward = maxAward
      }
      if (h5ImageSet) {
        this.h5Image = h5Image
      }
      if (pcImageSet) {
        this.pcImage = pcImage
      }
      if (sortSet) {
        this.sort = sort
      }
      if (cycleSet) {
        this.cycle = cycle
      }
      if (channelsSet) {
        this.channels = channels
      }
      if (minRechMoneySet) {
        this.minRechMoney = minRechMoney
      }
      if (turnoverTypeSet) {
        this.turnoverType = turnoverType
      }
      if (rechDailyClaimLimitSet) {
        this.rechDailyClaimLimit = rechDailyClaimLimit
      }
      // As with id, a missing checked keeps the constructor default.
      this.checked = checked ?: this.checked
      if (prizeListSet) {
        this.prizeList = prizeList
      }
    }
  }

  /**
   * The order of the name calls below fixes the output key order, which matches options whatever
   * order the input had. Adding a property means adding a name call here as well as an options
   * entry and a branch in fromJson.
   */
  override fun toJson(writer: JsonWriter, value_: RechargeConfigOutput.RechAct?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null optional fields are written or dropped according to the writer's serializeNulls
    // setting.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("activityName")
    nullableStringAdapter.toJson(writer, value_.activityName)
    writer.name("validCheckPercentage")
    nullableStringAdapter.toJson(writer, value_.validCheckPercentage)
    writer.name("feePercentage")
    nullableStringAdapter.toJson(writer, value_.feePercentage)
    writer.name("betMoneySettings")
    nullableMutableListOfBetMoneySettingsAdapter.toJson(writer, value_.betMoneySettings)
    writer.name("awardPercentage")
    nullableStringAdapter.toJson(writer, value_.awardPercentage)
    writer.name("maxAward")
    nullableStringAdapter.toJson(writer, value_.maxAward)
    writer.name("h5Image")
    nullableStringAdapter.toJson(writer, value_.h5Image)
    writer.name("pcImage")
    nullableStringAdapter.toJson(writer, value_.pcImage)
    writer.name("sort")
    nullableStringAdapter.toJson(writer, value_.sort)
    writer.name("cycle")
    nullableStringAdapter.toJson(writer, value_.cycle)
    writer.name("channels")
    nullableStringAdapter.toJson(writer, value_.channels)
    writer.name("minRechMoney")
    nullableStringAdapter.toJson(writer, value_.minRechMoney)
    writer.name("turnoverType")
    nullableStringAdapter.toJson(writer, value_.turnoverType)
    writer.name("rechDailyClaimLimit")
    nullableStringAdapter.toJson(writer, value_.rechDailyClaimLimit)
    writer.name("checked")
    booleanAdapter.toJson(writer, value_.checked)
    writer.name("prizeList")
    nullableListOfPrizeAdapter.toJson(writer, value_.prizeList)
    writer.endObject()
  }

  /**
   * 50 = 21 for "GeneratedJsonAdapter(", 28 for "RechargeConfigOutput.RechAct" and 1 for ')'.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("RechargeConfigOutput.RechAct").append(')') }
}
