/*
 * Reads and writes the RechBank part of a recharge config as JSON with Moshi, covering value, ico,
 * bankName and amount. One nullable String adapter is shared by the three text keys, and a second
 * adapter handles amount as an ArrayList of String. fromJson tracks which keys it saw and copies
 * only those onto a new RechBank, and toJson writes all four keys in a fixed order and rejects a
 * null object.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("Unused")
class RechargeConfigOutput_RechBankJsonAdapter(
        moshi: Moshi
) : JsonAdapter<RechargeConfigOutput.RechBank>() {
  /**
   * The index order must match the when branches in fromJson: value is 0, ico is 1, bankName is 2
   * and amount is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("value", "ico", "bankName",
      "amount")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "value")

  /**
   * Building ArrayList<String> as a parameterized type gives Moshi the element type it needs to
   * choose an adapter for the list items.
   */
  private val nullableArrayListOfStringAdapter: JsonAdapter<ArrayList<String>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
      emptySet(), "amount")

  override fun fromJson(reader: JsonReader): RechargeConfigOutput.RechBank {
    var value: String? = null
    var valueSet = false
    var ico: String? = null
    var icoSet = false
    var bankName: String? = null
    var bankNameSet = false
    var amount: ArrayList<String>? = null
    var amountSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          value = nullableStringAdapter.fromJson(reader)
          valueSet = true
        }
        1 -> {
          ico = nullableStringAdapter.fromJson(reader)
          icoSet = true
        }
        2 -> {
          bankName = nullableStringAdapter.fromJson(reader)
          bankNameSet = true
        }
        3 -> {
          amount = nullableArrayListOfStringAdapter.fromJson(reader)
          amountSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The locals have the same names as the properties, so this. is needed on the left side. Keys
    // missing from the JSON leave the defaults from RechBank() untouched, while explicit nulls are
    // applied.
    return RechargeConfigOutput.RechBank().apply {
      if (valueSet) {
        this.value = value
      }
      if (icoSet) {
        this.ico = ico
      }
      if (bankNameSet) {
        this.bankName = bankName
      }
      if (amountSet) {
        this.amount = amount
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: RechargeConfigOutput.RechBank?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    nullableStringAdapter.toJson(writer, value_.value)
    writer.name("ico")
    nullableStringAdapter.toJson(writer, value_.ico)
    writer.name("bankName")
    nullableStringAdapter.toJson(writer, value_.bankName)
    writer.name("amount")
    nullableArrayListOfStringAdapter.toJson(writer, value_.amount)
    writer.endObject()
  }

  /**
   * A capacity of 51 is the exact result length: 21 for the prefix, 29 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RechargeConfigOutput.RechBank").append(')') }
}
