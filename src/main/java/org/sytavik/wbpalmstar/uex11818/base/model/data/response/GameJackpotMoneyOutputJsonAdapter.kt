/*
 * Converts GameJackpotMoneyOutput to and from a JSON object that nests the jackpot under "t"
 * beside the keys "code", "success", "msg" and "total". The nested value goes to the adapter Moshi
 * returns for CurrentJackpotData. The other four keys go to int, boolean and string adapters and
 * may not be null. The object is built from "t" alone. The four other fields, which it inherits
 * from BaseResponseData, are then overwritten only when their keys were present.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GameJackpotMoneyOutputJsonAdapter(moshi: Moshi) : JsonAdapter<GameJackpotMoneyOutput>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("t", "code", "success", "msg", "total")

    private val nullableCurrentJackpotDataAdapter: JsonAdapter<CurrentJackpotData?> =
            moshi.adapter(CurrentJackpotData::class.java, emptySet(), "t")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "code")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isSuccess")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): GameJackpotMoneyOutput {
        var t: CurrentJackpotData? = null
        var code: Int? = null
        var isSuccess: Boolean? = null
        var message: String? = null
        var total: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unlike the other keys, "t" has no null check, so both {"t":null} and a missing
                // "t" give an object whose t is null.
                0 -> t = nullableCurrentJackpotDataAdapter.fromJson(reader)
                1 -> code =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                                reader)
                2 ->
                        isSuccess = booleanAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("isSuccess", "success", reader)
                3 ->
                        message = stringAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("message", "msg", reader)
                4 ->
                        total = intAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("total", "total", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No key is required here, so even {} produces a result, because the constructor needs
        // only t.
        val result = GameJackpotMoneyOutput(t)

        // For {"code":500} only code is replaced; isSuccess, message and total keep the values
        // they had after construction.
        result.code = code ?: result.code
        result.isSuccess = isSuccess ?: result.isSuccess
        result.message = message ?: result.message
        result.total = total ?: result.total
        return result
    }

    override fun toJson(writer: JsonWriter, value_: GameJackpotMoneyOutput?) {
        // A null value is rejected rather than written as JSON null; the message points to
        // nullSafe(), which wraps this adapter so that it accepts null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        nullableCurrentJackpotDataAdapter.toJson(writer, value_.t)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("success")
        booleanAdapter.toJson(writer, value_.isSuccess)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.message)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.endObject()
    }

    override fun toString(): String {
        // 21 characters for "GeneratedJsonAdapter(", 22 for the class name and 1 for the
        // parenthesis give the capacity of 44.
        return buildString(capacity = 44) {
            append("GeneratedJsonAdapter(").append("GameJackpotMoneyOutput").append(')')
        }
    }
}
