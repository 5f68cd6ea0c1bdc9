/*
 * Reads and writes MemberAgentQueryLowerByMonthOutput as a JSON object. It holds a list of
 * NewAgentLowerEntity under rows, an AgentOtherEntity under other, and the status keys code,
 * success, msg and total. Decoding fills locals from each recognised key, builds the object with
 * its no-argument constructor, and applies only what was read, so absent keys keep the
 * constructor's values. Encoding writes all six keys in one fixed order, handing nested values to
 * adapters fetched from Moshi at construction.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MemberAgentQueryLowerByMonthOutputJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MemberAgentQueryLowerByMonthOutput>() {

    /**
     * Index order matters: 0 rows, 1 other, 2 code, 3 success, 4 msg, 5 total, matching the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("rows", "other", "code", "success", "msg", "total")

    /**
     * Types.newParameterizedType builds the List<NewAgentLowerEntity> type, so Moshi returns a
     * list adapter that decodes each element with the entity's own adapter.
     */
    private val nullableMutableListOfNewAgentLowerEntityAdapter:
            JsonAdapter<List<NewAgentLowerEntity>?> =
            moshi.adapter(Types.newParameterizedType(java.util.List::class.java, NewAgentLowerEntity::class.java),
                    emptySet(), "rows")
    private val nullableAgentOtherEntityAdapter: JsonAdapter<AgentOtherEntity?> =
            moshi.adapter(AgentOtherEntity::class.java, emptySet(), "other")
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isSuccess")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): MemberAgentQueryLowerByMonthOutput {
        reader.beginObject()
        var rows: List<NewAgentLowerEntity>? = null
        var other: AgentOtherEntity? = null
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var total: Int? = null
        // These flags tell an explicit null, which is stored, from a missing key, which keeps the
        // default; the non-null keys need no flag because a null there throws.
        var rows_set = false
        var other_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    rows = nullableMutableListOfNewAgentLowerEntityAdapter.fromJson(reader)
                    rows_set = true
                }
                1 -> {
                    other = nullableAgentOtherEntityAdapter.fromJson(reader)
                    other_set = true
                }
                // A JSON null for code, success, msg or total throws a JsonDataException instead
                // of being stored; a missing key falls back to the current property value below.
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
        return MemberAgentQueryLowerByMonthOutput().apply {
            // Example: a body with "rows": null and no "other" key sets rows to null but leaves
            // other as the constructor made it.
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

    override fun toJson(writer: JsonWriter, value_: MemberAgentQueryLowerByMonthOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        nullableMutableListOfNewAgentLowerEntityAdapter.toJson(writer, value_.rows)
        writer.name("other")
        nullableAgentOtherEntityAdapter.toJson(writer, value_.other)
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

    /**
     * 56 is the exact result length: 21 prefix characters, 34 for the class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("MemberAgentQueryLowerByMonthOutput")
                .append(')')
    }
}
