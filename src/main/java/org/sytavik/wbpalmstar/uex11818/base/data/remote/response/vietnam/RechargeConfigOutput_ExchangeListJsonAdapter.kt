/*
 * Converts the ExchangeList part of a recharge config between JSON and objects through Moshi,
 * handling the keys exchangeCurrency, exchangeRate and paramsSet. The constructor asks the given
 * Moshi for one nullable adapter per value type, and both fromJson and toJson hand each value to
 * those adapters. Reading fills local values and flags, then copies only the keys that appeared
 * onto a freshly built ExchangeList.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("Unused")
class RechargeConfigOutput_ExchangeListJsonAdapter(
        moshi: Moshi
) : JsonAdapter<RechargeConfigOutput.ExchangeList>() {
  /**
   * The order here fixes the indices that selectName returns, and the when branches in fromJson
   * must match it: 0 is exchangeCurrency, 1 is exchangeRate and 2 is paramsSet.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("exchangeCurrency",
      "exchangeRate", "paramsSet")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "exchangeCurrency")

  /**
   * javaObjectType asks for the boxed Double, so a JSON null can come back as null instead of a
   * primitive.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "exchangeRate")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "paramsSet")

  override fun fromJson(reader: JsonReader): RechargeConfigOutput.ExchangeList {
    var exchangeCurrencyValue: String? = null
    var exchangeCurrencySet = false
    var exchangeRateValue: Double? = null
    var exchangeRateSet = false
    var paramsSetValue: Boolean? = null
    var paramsSetSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          exchangeCurrencyValue = nullableStringAdapter.fromJson(reader)
          exchangeCurrencySet = true
        }
        1 -> {
          exchangeRateValue = nullableDoubleAdapter.fromJson(reader)
          exchangeRateSet = true
        }
        2 -> {
          paramsSetValue = nullableBooleanAdapter.fromJson(reader)
          paramsSetSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each flag records that its key was present, so an explicit JSON null still overwrites the
    // property, while a missing key leaves the value that ExchangeList() set.
    return RechargeConfigOutput.ExchangeList().apply {
      if (exchangeCurrencySet) {
        exchangeCurrency = exchangeCurrencyValue
      }
      if (exchangeRateSet) {
        exchangeRate = exchangeRateValue
      }
      if (paramsSetSet) {
        paramsSet = paramsSetValue
      }
    }
  }

  /**
   * Every property is named on write, and for a null value Moshi's serializeNulls setting on the
   * writer decides whether that pair stays in the output.
   */
  override fun toJson(writer: JsonWriter, value_: RechargeConfigOutput.ExchangeList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("exchangeCurrency")
    nullableStringAdapter.toJson(writer, value_.exchangeCurrency)
    writer.name("exchangeRate")
    nullableDoubleAdapter.toJson(writer, value_.exchangeRate)
    writer.name("paramsSet")
    nullableBooleanAdapter.toJson(writer, value_.paramsSet)
    writer.endObject()
  }

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("RechargeConfigOutput.ExchangeList").append(')') }
}
