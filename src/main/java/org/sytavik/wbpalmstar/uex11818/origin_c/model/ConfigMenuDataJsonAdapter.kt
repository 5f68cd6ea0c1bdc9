/*
 * Reads and writes ConfigMenuData as a JSON object with one "index" key, and hands that nested
 * object to the Moshi adapter for ConfigMenuIndexData. Unknown keys are skipped, and a missing
 * "index" leaves the field null.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConfigMenuDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ConfigMenuData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("index")

    private val indexAdapter: JsonAdapter<ConfigMenuIndexData> =
        moshi.adapter(
            ConfigMenuIndexData::class.java,
            emptySet(),
            "index",
        )

    override fun fromJson(reader: JsonReader): ConfigMenuData? =
        reader.run {
            beginObject()
            var indexField: ConfigMenuIndexData? = null
            while (hasNext()) {
                // selectName returns 0 for "index" and -1 for any other name, which is then
                // skipped with its value so that parsing goes on at the next key.
                when (selectName(options)) {
                    0 -> indexField = indexAdapter.fromJson(reader)
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            return ConfigMenuData(indexField)
        }

    override fun toJson(
        writer: JsonWriter,
        value_: ConfigMenuData?,
    ) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        with(writer) {
            beginObject()
            // The name is written every time, whether or not index is null, and indexAdapter and
            // the writer decide what a null produces.
            name("index")
            indexAdapter.toJson(writer, value_.index)
            endObject()
        }
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(")
        append("ConfigMenuData")
        append(')')
    }
}
