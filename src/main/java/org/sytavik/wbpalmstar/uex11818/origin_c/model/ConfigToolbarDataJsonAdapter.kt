/*
 * Reads and writes ConfigToolbarData as a JSON object with "register" and "login" keys, parsing
 * both through one IndexBgData adapter. Unknown keys are skipped and absent ones stay null. toJson
 * always writes both keys in that order.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConfigToolbarDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ConfigToolbarData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("register", "login")

    /**
     * One adapter instance serves both fields because they have the same type.
     */
    private val indexBgDataAdapter: JsonAdapter<IndexBgData> =
        moshi.adapter(
            IndexBgData::class.java,
            emptySet(),
            "register",
        )

    override fun fromJson(reader: JsonReader): ConfigToolbarData? =
        reader.run {
            beginObject()
            var registerField: IndexBgData? = null
            var loginField: IndexBgData? = null
            while (hasNext()) {
                // 0 is register and 1 is login, following the order in options. -1 covers any
                // other name, which is skipped with its value so that parsing goes on at the next
                // key.
                when (selectName(options)) {
                    0 -> registerField = indexBgDataAdapter.fromJson(reader)
                    1 -> loginField = indexBgDataAdapter.fromJson(reader)
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            return ConfigToolbarData(registerField, loginField)
        }

    override fun toJson(
        writer: JsonWriter,
        value_: ConfigToolbarData?,
    ) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        with(writer) {
            beginObject()
            name("register")
            indexBgDataAdapter.toJson(writer, value_.register)
            name("login")
            indexBgDataAdapter.toJson(writer, value_.login)
            endObject()
        }
    }

    /**
     * The 39 is only the builder's starting capacity.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(")
        append("ConfigToolbarData")
        append(')')
    }
}
