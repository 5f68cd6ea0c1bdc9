/*
 * Converts MemberAgentQueryLowerOutput to and from a JSON object. It holds a list of
 * AgentLowerEntity under rows, a nested MemberAgentQueryLowerOutput.Other under other, and the
 * status keys code, success, msg and total. fromJson gathers values into locals while scanning,
 * creates the output with its no-argument constructor, and assigns only keys that were present.
 * toJson emits every key in a fixed order.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MemberAgentQueryLowerOutputJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MemberAgentQueryLowerOutput>() {

    /**
     * Each name's index selects a when branch in fromJson; adding a key means adding a branch with
     * the same index.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("rows", "other", "code", "success", "msg", "total")

    /**
     * The parameterized List type makes Moshi supply a list adapter that hands each element to the
     * AgentLowerEntity adapter.
     */
    private val nullableMutableListOfAgentLowerEntityAdapter:
            JsonAdapter<List<AgentLowerEntity>?> =
            moshi.adapter(Types.newParameterizedType(java.util.List::class.java,
                    AgentLowerEntity::class.java), emptySet(), "rows")
    private val nullableOtherAdapter: JsonAdapter<MemberAgentQueryLowerOutput.Other?> =
            moshi.adapter(MemberAgentQueryLowerOutput.Other::class.java, emptySet(), "other")
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isSuccess")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): MemberAgentQueryLowerOutput {
        reader.beginObject()
        var rows: List<AgentLowerEntity>? = null
        var other: MemberAgentQueryLowerOutput.Other? = null
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var total: Int? = null
        // Needed because rows and other accept null: the flag separates a key sent as null, which
        // overwrites, from a missing key, which does not.
        var rows_set = false
        var other_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys are consumed whole, nested objects included, so the loop
                    // stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    rows = nullableMutableListOfAgentLowerEntityAdapter.fromJson(reader)
                    rows_set = true
                }
                1 -> {
                    other = nullableOtherAdapter.fromJson(reader)
                    other_set = true
                }
                // code and total share intAdapter; a JSON null for either, or for success or msg,
                // throws a JsonDataException naming the property and key.
                2 -> code = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "code", reader)
                3 -> success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isSuccess", "success", reader)
                4 -> msg = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("message", "msg", reader)
                5 -> total = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("total", "total", reader)
            }
        }
        reader.endObject()
        // Example: {"code":0,"rows":[]} sets code to 0 and rows to an empty list, while success,
        // msg, total and other keep the constructor's values.
        return MemberAgentQueryLowerOutput().apply {
            if (rows_set) {
                this.rows = rows
            }
            if (other_set) {
                this.other = other
            }
            this.code = code ?: this.code
            this.isSuccess = success ?: this.isSuccess
            this.message = msg ?: this.message
            this.total = total ?: this.total
        }
    }

    override fun toJson(writer: JsonWriter, value_: MemberAgentQueryLowerOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        nullableMutableListOfAgentLowerEntityAdapter.toJson(writer, value_.rows)
        writer.name("other")
        nullableOtherAdapter.toJson(writer, value_.other)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        // The property isSuccess is written under success and message under msg, mirroring the
        // keys used when reading.
        writer.name("success")
        booleanAdapter.toJson(writer, value_.isSuccess)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.message)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.endObject()
    }

    /**
     * 49 is the exact result length: 21 prefix characters, 27 for the class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("MemberAgentQueryLowerOutput")
                .append(')')
    }
}
