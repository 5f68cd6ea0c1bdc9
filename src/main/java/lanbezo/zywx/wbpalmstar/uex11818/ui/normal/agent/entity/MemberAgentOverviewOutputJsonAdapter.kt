/*
 * Reads and writes MemberAgentOverviewOutput as a JSON object with keys t, code, success, msg and
 * total. fromJson collects each recognised key into a local, builds the object with its
 * no-argument constructor, and copies over only what was read. Absent keys therefore keep the
 * constructor's values.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MemberAgentOverviewOutputJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MemberAgentOverviewOutput>() {

    /**
     * Indexes 0 to 4 pick the when branches below; an unmatched key comes back as -1.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("t", "code", "success", "msg", "total")

    private val nullableAgentOverviewEntityAdapter: JsonAdapter<AgentOverviewEntity?> =
            moshi.adapter(AgentOverviewEntity::class.java, emptySet(), "t")
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isSuccess")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): MemberAgentOverviewOutput {
        reader.beginObject()
        var t: AgentOverviewEntity? = null
        var code: Int? = null
        var success: Boolean? = null
        var msg: String? = null
        var total: Int? = null
        var t_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields do not break
                    // decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    t = nullableAgentOverviewEntityAdapter.fromJson(reader)
                    // The flag separates an explicit JSON null, which overwrites t, from an absent
                    // key, which leaves the default.
                    t_set = true
                }
                // A JSON null for code, success, msg or total throws a JsonDataException naming
                // both property and key, for example isSuccess and success.
                1 -> code = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "code", reader)
                2 -> success = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isSuccess", "success", reader)
                3 -> msg = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("message", "msg", reader)
                4 -> total = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("total", "total", reader)
            }
        }
        reader.endObject()
        return MemberAgentOverviewOutput().apply {
            if (t_set) {
                this.t = t
            }
            // A missing key leaves the constructor's value; a repeated key keeps its last value,
            // since each read overwrites the local.
            this.code = code ?: this.code
            this.isSuccess = success ?: this.isSuccess
            this.message = msg ?: this.message
            this.total = total ?: this.total
        }
    }

    override fun toJson(writer: JsonWriter, value_: MemberAgentOverviewOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        nullableAgentOverviewEntityAdapter.toJson(writer, value_.t)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        // The JSON keys success and msg map to the properties isSuccess and message in both
        // directions.
        writer.name("success")
        booleanAdapter.toJson(writer, value_.isSuccess)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.message)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.endObject()
    }

    /**
     * 47 is the exact result length: 21 prefix characters, 25 for the class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("MemberAgentOverviewOutput")
                .append(')')
    }
}
