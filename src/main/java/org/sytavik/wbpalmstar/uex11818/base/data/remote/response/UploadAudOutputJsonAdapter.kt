/*
 * Maps UploadAudOutput to and from a JSON object holding code and audioUrl, both as strings.
 * fromJson collects the two values with presence flags, skips unknown keys, and applies the
 * flagged values to a new UploadAudOutput after the closing brace. toJson emits both keys in a
 * fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UploadAudOutputJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UploadAudOutput>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "audioUrl")

    /**
     * One String adapter serves both keys, so code is text here, not the Int used by
     * UnsettleSummaryOutput and UploadImageOutput.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "code")

    override fun fromJson(reader: JsonReader): UploadAudOutput {
        reader.beginObject()
        var code: String? = null
        var audioUrl: String? = null
        var code_set: Int = 0
        var audioUrl_set: Int = 0
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {code = this.stringAdapter.fromJson(reader) ; code_set=1}
                1 -> {audioUrl = this.stringAdapter.fromJson(reader) ; audioUrl_set=1}
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        val result = UploadAudOutput()

        if (code_set!=0) {
            result.code = code
        }
        if (audioUrl_set!=0) {
            result.audioUrl = audioUrl
        }

        return result
    }

    /**
     * Throws on a null value rather than writing JSON null; a caller that needs null output uses
     * the nullSafe wrapper the message names. Whether null fields still appear depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: UploadAudOutput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        this.stringAdapter.toJson(writer, value_.code)
        writer.name("audioUrl")
        this.stringAdapter.toJson(writer, value_.audioUrl)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("UploadAudOutput").append(')')
    }
}
