/*
 * Reads and writes one daily report row, BetDailyReportOutput.Data, as a JSON object with six
 * keys. Four adapters taken from Moshi in the constructor cover the value types, and the one
 * Double adapter is reused for rewardRebate, rebateMoney and totalMoney. fromJson collects values
 * into locals with a presence flag each, then builds a Data() and copies in only the keys it saw.
 * toJson writes all six names in the same order as the options list.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BetDailyReportOutput_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BetDailyReportOutput.Data>() {
    /**
     * These positions are the branch numbers in fromJson, so gameId is 0 and count is 5.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "gameId",
            "gameName",
            "rewardRebate",
            "rebateMoney",
            "totalMoney",
            "count",
        )

    /**
     * gameId is read as a boxed Long, so numbers beyond the Int range still fit, and a fractional
     * value such as 7.5 makes the reader throw rather than truncate.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(
            Long::class.javaObjectType,
            emptySet(),
            "gameId",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "gameName",
        )

    /**
     * javaObjectType gives a Double? adapter, which can return null for a JSON null where a
     * primitive double adapter would fail.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(
            Double::class.javaObjectType,
            emptySet(),
            "rewardRebate",
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "count",
        )

    override fun fromJson(reader: JsonReader): BetDailyReportOutput.Data {
        var gameId: Long? = null
        // The flag is set once the key is read, whatever its value, which keeps a missing key
        // distinct from a key set to null.
        var declaredNameCollisiongameId = false
        var gameName: String? = null
        var declaredNameCollisiongameName = false
        var rewardRebate: Double? = null
        var declaredNameCollisionrewardRebate = false
        var rebateMoney: Double? = null
        var declaredNameCollisionrebateMoney = false
        var totalMoney: Double? = null
        var declaredNameCollisiontotalMoney = false
        var count: Int? = null
        var declaredNameCollisioncount = false
        reader.beginObject()
        while (reader.hasNext()) {
            // Example: {"gameId":7,"count":null,"extra":[1]} takes branch 0, then 5, then -1,
            // which leaves gameId 7, count null and the other locals untouched.
            when (reader.selectName(options)) {
                0 -> {
                    gameId = nullableLongAdapter.fromJson(reader)
                    declaredNameCollisiongameId = true
                }
                1 -> {
                    gameName = nullableStringAdapter.fromJson(reader)
                    declaredNameCollisiongameName = true
                }
                2 -> {
                    rewardRebate = nullableDoubleAdapter.fromJson(reader)
                    declaredNameCollisionrewardRebate = true
                }
                3 -> {
                    rebateMoney = nullableDoubleAdapter.fromJson(reader)
                    declaredNameCollisionrebateMoney = true
                }
                4 -> {
                    totalMoney = nullableDoubleAdapter.fromJson(reader)
                    declaredNameCollisiontotalMoney = true
                }
                5 -> {
                    count = nullableIntAdapter.fromJson(reader)
                    declaredNameCollisioncount = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The whole value of an unknown key is skipped, nested arrays or objects
                    // included, so the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Continuing the example, the new Data gets gameId 7 and count null, while gameName and
        // the three money fields keep the defaults of Data().
        return BetDailyReportOutput.Data().apply {
            if (declaredNameCollisiongameId) {
                this.gameId = gameId
            }
            if (declaredNameCollisiongameName) {
                this.gameName = gameName
            }
            if (declaredNameCollisionrewardRebate) {
                this.rewardRebate = rewardRebate
            }
            if (declaredNameCollisionrebateMoney) {
                this.rebateMoney = rebateMoney
            }
            if (declaredNameCollisiontotalMoney) {
                this.totalMoney = totalMoney
            }
            if (declaredNameCollisioncount) {
                this.count = count
            }
        }
    }

    /**
     * A null row throws rather than being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: BetDailyReportOutput.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Output key order follows these write calls, not the key order of any JSON that was read.
        writer.beginObject()
        writer.name("gameId")
        nullableLongAdapter.toJson(writer, value_.gameId)
        writer.name("gameName")
        nullableStringAdapter.toJson(writer, value_.gameName)
        writer.name("rewardRebate")
        nullableDoubleAdapter.toJson(writer, value_.rewardRebate)
        writer.name("rebateMoney")
        nullableDoubleAdapter.toJson(writer, value_.rebateMoney)
        writer.name("totalMoney")
        nullableDoubleAdapter.toJson(writer, value_.totalMoney)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value_.count)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BetDailyReportOutput.Data)"
}
