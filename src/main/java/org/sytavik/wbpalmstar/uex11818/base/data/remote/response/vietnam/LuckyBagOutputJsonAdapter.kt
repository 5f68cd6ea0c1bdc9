/*
 * Converts LuckyBagOutput to and from JSON through the keys money, result, msg and currency, any
 * of which may be absent or null. fromJson reads each known key through a nullable Double, Int or
 * String adapter and records which keys were seen. It then creates LuckyBagOutput with no
 * arguments and assigns just those properties. toJson emits the same four keys in the same order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LuckyBagOutputJsonAdapter(moshi: Moshi) : JsonAdapter<LuckyBagOutput>() {

    private val options: JsonReader.Options = JsonReader.Options.of("money", "result", "msg",
            "currency")
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "money")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "result")
    /**
     * Serves both msg and currency, which are both nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "msg")

    override fun toString(): String = "GeneratedJsonAdapter(${"LuckyBagOutput"})"

    override fun fromJson(reader: JsonReader): LuckyBagOutput {
        var money: Double? = null
        var result: Int? = null
        var msg: String? = null
        var currency: String? = null
        // A set flag lets an explicit null clear a property while an absent key keeps the
        // constructor's value: {"money": 12.5, "currency": null} gives money 12.5 and currency
        // null, leaving result and msg untouched.
        var moneySet: Boolean = false
        var resultSet: Boolean = false
        var msgSet: Boolean = false
        var currencySet: Boolean = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    money = nullableDoubleAdapter.fromJson(reader)
                    moneySet = true
                }
                1 -> {
                    result = nullableIntAdapter.fromJson(reader)
                    resultSet = true
                }
                2 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    msgSet = true
                }
                3 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    currencySet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Named result_ because the local result already holds the parsed result key.
        val result_ = LuckyBagOutput(
        )
        if (moneySet) {
            result_.money = money
        }
        if (resultSet) {
            result_.result = result
        }
        if (msgSet) {
            result_.msg = msg
        }
        if (currencySet) {
            result_.currency = currency
        }
        return result_
    }

    override fun toJson(writer: JsonWriter, value_: LuckyBagOutput?) {
        // Throws on a null instance; wrapping the adapter with nullSafe() is how null gets
        // written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("money")
        // A null money goes through the nullable adapter as JSON null rather than failing.
        nullableDoubleAdapter.toJson(writer, value_.money)
        writer.name("result")
        nullableIntAdapter.toJson(writer, value_.result)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.endObject()
    }
}
