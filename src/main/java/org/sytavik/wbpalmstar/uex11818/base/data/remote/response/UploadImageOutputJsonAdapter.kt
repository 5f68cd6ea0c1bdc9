/*
 * Serializes UploadImageOutput, whose t key holds a nested object, alongside success, msg and
 * code. Reading matches keys against options and stores each value with a presence flag. Once the
 * object ends, it copies the flagged values into a new UploadImageOutput. Writing emits t,
 * success, msg and code in that order. All four sub-adapters are resolved once, when this adapter
 * is built.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UploadImageOutputJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UploadImageOutput>() {
    /**
     * Positions 0 to 3 in this list are the branch numbers in fromJson, so the two must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "success", "msg", "code")

    /**
     * t goes through whatever adapter Moshi resolves for UploadImageOutput.Data, so its nested
     * path and thumb are handled there, not here.
     */
    private val tAdapter: JsonAdapter<UploadImageOutput.Data?> =
        moshi.adapter(UploadImageOutput.Data::class.java, emptySet(), "t")

    private val successAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "success")

    private val msgAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "msg")

    private val codeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "code")

    override fun fromJson(reader: JsonReader): UploadImageOutput {
        reader.beginObject()

        var t: UploadImageOutput.Data? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null
        var t_set: Int = 0
        var success_set: Int = 0
        var msg_set: Int = 0
        var code_set: Int = 0

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 ->{t = this.tAdapter.fromJson(reader);t_set=1 }
                1 -> {success = this.successAdapter.fromJson(reader); success_set=1}
                2 -> { msg = this.msgAdapter.fromJson(reader);msg_set=1 }
                3 -> {code = this.codeAdapter.fromJson(reader); code_set=1 }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        val result = UploadImageOutput()

        // Only keys seen in the JSON are assigned. For example, {"code":0} sets code to 0 and
        // leaves t, success and msg at their constructor defaults.
        if (t_set!=0) {
            result.t = t
        }

        if (success_set!=0) {
            result.success = success
        }

        if (msg_set!=0) {
            result.msg = msg
        }

        if (code_set!=0) {
            result.code = code
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value_: UploadImageOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        this.tAdapter.toJson(writer, value_.t)
        writer.name("success")
        this.successAdapter.toJson(writer, value_.success)
        writer.name("msg")
        this.msgAdapter.toJson(writer, value_.msg)
        writer.name("code")
        this.codeAdapter.toJson(writer, value_.code)
        writer.endObject()
    }

    /**
     * Capacity 39 equals the 21-character prefix, the 17-character type name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("UploadImageOutput").append(')')
    }
}
