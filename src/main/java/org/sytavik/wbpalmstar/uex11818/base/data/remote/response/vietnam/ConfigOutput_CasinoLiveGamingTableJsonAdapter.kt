/*
 * Moshi adapter that reads and writes ConfigOutput.CasinoLiveGamingTable as a JSON object of seven
 * string properties, all routed through one nullable String adapter. fromJson passes every
 * collected variable to the constructor by name, so a missing key and an explicit JSON null both
 * end up as null, and toJson writes the seven names in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConfigOutput_CasinoLiveGamingTableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfigOutput.CasinoLiveGamingTable>() {
    /**
     * Branch numbers below follow these positions; unknown names return -1 and are skipped along
     * with their values.
     */
    private val options = JsonReader.Options.of("tableNo", "gameCode", "gameName", "m3u8",
            "flv", "state", "sort")

    /**
     * This one adapter instance decodes and encodes all seven properties.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "tableNo")

    override fun fromJson(reader: JsonReader): ConfigOutput.CasinoLiveGamingTable {
        var tableNo: String? = null
        var gameCode: String? = null
        var gameName: String? = null
        var m3u8: String? = null
        var flv: String? = null
        var state: String? = null
        var sort: String? = null
        reader.beginObject()
        // If a key appears twice, the later value replaces the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tableNo = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    gameCode = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    gameName = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    m3u8 = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    flv = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    state = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    sort = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No presence is tracked: every property is passed explicitly, so constructor defaults are
        // never used and absent keys give null.
        return ConfigOutput.CasinoLiveGamingTable(
            tableNo = tableNo,
            gameCode = gameCode,
            gameName = gameName,
            m3u8 = m3u8,
            flv = flv,
            state = state,
            sort = sort
        )
    }

    override fun toJson(writer: JsonWriter, value_: ConfigOutput.CasinoLiveGamingTable?) {
        // A null value throws; the adapter must be wrapped with nullSafe to write JSON null.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tableNo")
        nullableStringAdapter.toJson(writer, value_.tableNo)
        writer.name("gameCode")
        nullableStringAdapter.toJson(writer, value_.gameCode)
        writer.name("gameName")
        nullableStringAdapter.toJson(writer, value_.gameName)
        writer.name("m3u8")
        nullableStringAdapter.toJson(writer, value_.m3u8)
        writer.name("flv")
        nullableStringAdapter.toJson(writer, value_.flv)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value_.state)
        writer.name("sort")
        nullableStringAdapter.toJson(writer, value_.sort)
        writer.endObject()
    }

    /**
     * Capacity 56 equals the result's length: 21 for the prefix, 34 for the type name, 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("ConfigOutput.CasinoLiveGamingTable").append(')')
    }
}
