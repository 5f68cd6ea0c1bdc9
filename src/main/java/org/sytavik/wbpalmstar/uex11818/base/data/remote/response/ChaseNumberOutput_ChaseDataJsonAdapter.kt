/*
 * Converts one ChaseData entry, the element type of ChaseNumberOutput rows, to and from a JSON
 * object with nine keys: two integer ids, a turn number string, four time values, a remark and a
 * server time. The constructor obtains three delegates from the given Moshi, one each for Int,
 * String and Long, and every field is routed through the delegate for its type. fromJson collects
 * values into locals and a per-key presence flag, then builds ChaseData with its no-argument
 * constructor and copies over only the present keys. toJson emits all nine keys in the same order
 * as the key table.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput.ChaseData

class ChaseNumberOutput_ChaseDataJsonAdapter(moshi: Moshi) : JsonAdapter<ChaseData>() {
    /**
     * Position in this table is the branch index used in fromJson, from id at 0 to serverTime at
     * 8; adding a key means adding both a name here and a matching branch.
     */
    private val options: JsonReader.Options
    private val nullableIntAdapter: JsonAdapter<Int?>
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableLongAdapter: JsonAdapter<Long?>
    /**
     * Capacity 49 is exact: 21 characters of prefix, 27 for "ChaseNumberOutput.ChaseData", and 1
     * for the parenthesis.
     */
    override fun toString(): String {
        val result = StringBuilder(49)
        result.append("GeneratedJsonAdapter(")
        result.append("ChaseNumberOutput.ChaseData")
        result.append(')')
        return result.toString()
    }

    init {
        val options = JsonReader.Options.of(
            "id",
            "gameId",
            "turnNum",
            "betStartTime",
            "betEndTime",
            "openTime",
            "turnDate",
            "remark",
            "serverTime"
        )
        this.options = options
        // One Int delegate serves both id and gameId; the name passed in is only what Moshi cites
        // if the lookup fails.
        val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "id")
        this.nullableIntAdapter = nullableIntAdapter
        // Shared by turnNum and remark, so both read a JSON null as a null String.
        val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "turnNum")
        this.nullableStringAdapter = nullableStringAdapter
        // Shared by betStartTime, betEndTime, openTime, turnDate and serverTime, all read as boxed
        // Long so a JSON null is accepted.
        val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "betStartTime")
        this.nullableLongAdapter = nullableLongAdapter
    }

    override fun fromJson(reader: JsonReader): ChaseData {
        val jsonReader: JsonReader = reader
        val instance: ChaseData
        jsonReader.beginObject()
        var id: Int? = null
        var gameId: Int? = null
        var turnNum: String? = null
        var betStartTime: Long? = null
        var betEndTime: Long? = null
        var openTime: Long? = null
        var turnDate: Long? = null
        var remark: String? = null
        var serverTime: Long? = null
        // Flags record which keys were present so absent ones keep their defaults
        var id_set: Boolean = false
        var gameId_set: Boolean = false
        var turnNum_set: Boolean = false
        var betStartTime_set: Boolean = false
        var betEndTime_set: Boolean = false
        var openTime_set: Boolean = false
        var turnDate_set: Boolean = false
        var remark_set: Boolean = false
        var serverTime_set: Boolean = false
        while (jsonReader.hasNext()) {
            when (jsonReader.selectName(this.options)) {
                -1 -> {
                    // Skipping both name and value keeps the reader positioned at the next key.
                    jsonReader.skipName()
                    jsonReader.skipValue()
                }
                0 -> {
                    // The value goes through nextInt, so a number outside the Int range, such as
                    // 3000000000, fails the read instead of wrapping.
                    id = this.nullableIntAdapter.fromJson(jsonReader)
                    id_set = true
                }
                1 -> {
                    gameId = this.nullableIntAdapter.fromJson(jsonReader)
                    gameId_set = true
                }
                2 -> {
                    turnNum = this.nullableStringAdapter.fromJson(jsonReader)
                    turnNum_set = true
                }
                3 -> {
                    // Time values are taken as whole numbers in Long range; their unit is whatever
                    // the server sends, and no conversion happens here.
                    betStartTime = this.nullableLongAdapter.fromJson(jsonReader)
                    betStartTime_set = true
                }
                4 -> {
                    betEndTime = this.nullableLongAdapter.fromJson(jsonReader)
                    betEndTime_set = true
                }
                5 -> {
                    openTime = this.nullableLongAdapter.fromJson(jsonReader)
                    openTime_set = true
                }
                6 -> {
                    turnDate = this.nullableLongAdapter.fromJson(jsonReader)
                    turnDate_set = true
                }
                7 -> {
                    remark = this.nullableStringAdapter.fromJson(jsonReader)
                    remark_set = true
                }
                8 -> {
                    serverTime = this.nullableLongAdapter.fromJson(jsonReader)
                    serverTime_set = true
                }
            }
        }
        jsonReader.endObject()
        // Values are applied only after endObject succeeds, so a malformed entry throws before any
        // ChaseData is returned.
        instance = ChaseData()
        val result: ChaseData = instance
        // An explicit null for a key sets that property to null, while a missing key leaves the
        // constructor's value; for {"remark":null} remark becomes null, for {} it is untouched.
        result.also { target ->
            if (id_set) {
                target.id = id
            }
            if (gameId_set) {
                target.gameId = gameId
            }
            if (turnNum_set) {
                target.turnNum = turnNum
            }
            if (betStartTime_set) {
                target.betStartTime = betStartTime
            }
            if (betEndTime_set) {
                target.betEndTime = betEndTime
            }
            if (openTime_set) {
                target.openTime = openTime
            }
            if (turnDate_set) {
                target.turnDate = turnDate
            }
            if (remark_set) {
                target.remark = remark
            }
            if (serverTime_set) {
                target.serverTime = serverTime
            }
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: ChaseData?) {
        val jsonWriter: JsonWriter = writer
        val value = value_
        // Writing a null ChaseData throws; inside a rows list, null elements would need a
        // nullSafe() wrapper around this adapter.
        if (value == null) {
            var message: String = "value_ was null! Wrap in .nullSafe() to write nullable values."
            throw NullPointerException(message)
        }
        jsonWriter.beginObject()
        // All nine keys are written every time, each null passed through its nullable delegate and
        // subject to the writer's serializeNulls setting.
        jsonWriter.name("id")
        this.nullableIntAdapter.toJson(jsonWriter, value.id)
        jsonWriter.name("gameId")
        this.nullableIntAdapter.toJson(jsonWriter, value.gameId)
        jsonWriter.name("turnNum")
        this.nullableStringAdapter.toJson(jsonWriter, value.turnNum)
        jsonWriter.name("betStartTime")
        this.nullableLongAdapter.toJson(jsonWriter, value.betStartTime)
        jsonWriter.name("betEndTime")
        this.nullableLongAdapter.toJson(jsonWriter, value.betEndTime)
        jsonWriter.name("openTime")
        this.nullableLongAdapter.toJson(jsonWriter, value.openTime)
        jsonWriter.name("turnDate")
        this.nullableLongAdapter.toJson(jsonWriter, value.turnDate)
        jsonWriter.name("remark")
        this.nullableStringAdapter.toJson(jsonWriter, value.remark)
        jsonWriter.name("serverTime")
        this.nullableLongAdapter.toJson(jsonWriter, value.serverTime)
        jsonWriter.endObject()
    }
}
