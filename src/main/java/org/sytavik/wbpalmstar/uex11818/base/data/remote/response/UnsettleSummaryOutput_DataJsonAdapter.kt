/*
 * Converts UnsettleSummaryOutput.Data to and from a flat JSON object with the keys gameId, count
 * and totalMoney, using Moshi. fromJson reads the keys in any order and flags each one it finds.
 * After the object closes, it copies only the flagged values onto a fresh Data, so absent keys
 * keep their constructor defaults. toJson always writes all three names in the same order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class UnsettleSummaryOutput_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UnsettleSummaryOutput.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("gameId", "count", "totalMoney")

    /**
     * This boxed Long adapter is shared with count, so count is parsed under the same long rules
     * as gameId.
     */
    private val gameIdAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "gameId")

    private val totalMoneyAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "totalMoney")

    override fun fromJson(reader: JsonReader): UnsettleSummaryOutput.Data {
        reader.beginObject()
        var gameId: Long? = null
        var count: Long? = null
        var totalMoney: Double? = null
        var gameId_set: Int = 0
        var count_set: Int = 0
        var totalMoney_set: Int = 0
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {gameId = this.gameIdAdapter.fromJson(reader); gameId_set=1}
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                1 -> {count = this.gameIdAdapter.fromJson(reader); count_set=1}
                2 -> {totalMoney = this.totalMoneyAdapter.fromJson(reader); totalMoney_set=1}
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        val result = UnsettleSummaryOutput.Data()

        if (gameId_set!=0) {
            result.gameId = gameId
        }

        if (count_set!=0) {
            result.count = count
        }

        if (totalMoney_set!=0) {
            result.totalMoney = totalMoney
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value_: UnsettleSummaryOutput.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gameId")
        this.gameIdAdapter.toJson(writer, value_.gameId)
        writer.name("count")
        this.gameIdAdapter.toJson(writer, value_.count)
        writer.name("totalMoney")
        this.totalMoneyAdapter.toJson(writer, value_.totalMoney)
        writer.endObject()
    }

    /**
     * Capacity 48 is the exact length of the result: 21 characters of prefix, 26 of type name and
     * 1 closing parenthesis.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("UnsettleSummaryOutput.Data").append(')')
    }
}
