/*
 * Converts UploadImageOutput.Data to and from a JSON object with two string keys, path and thumb.
 * fromJson reads them in any order, skips unknown keys, and sets on a new Data only the keys that
 * appeared. toJson writes both keys, path first.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UploadImageOutput_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UploadImageOutput.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("path", "thumb")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "path")

    override fun fromJson(reader: JsonReader): UploadImageOutput.Data {
        reader.beginObject()
        var path: String? = null
        var thumb: String? = null
        var path_set: Int = 0
        var thumb_set: Int = 0
        // The loop stops at the object's closing brace. endObject below then consumes that brace,
        // and it must follow the loop for the reader to stay in step with its caller.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 ->{path = this.stringAdapter.fromJson(reader); path_set=1}
                1 -> {thumb = this.stringAdapter.fromJson(reader);thumb_set=1 }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        val result = UploadImageOutput.Data()

        if(path_set!=0) {
            result.path = path
        }
        if(thumb_set!=0) {
            result.thumb = thumb
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value_: UploadImageOutput.Data?) {
        // A null Data is rejected instead of being written as JSON null; wrapping this adapter
        // with nullSafe() is what allows null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("path")
        this.stringAdapter.toJson(writer, value_.path)
        writer.name("thumb")
        this.stringAdapter.toJson(writer, value_.thumb)
        writer.endObject()
    }

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("UploadImageOutput.Data").append(')')
    }
}
