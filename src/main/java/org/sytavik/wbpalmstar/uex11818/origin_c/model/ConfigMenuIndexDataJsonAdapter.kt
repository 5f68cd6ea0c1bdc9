/*
 * Maps ConfigMenuIndexData to and from a JSON object with snake_case keys, using one child adapter
 * each for the radius, the background blocks and the logo. fromJson fills local variables as keys
 * arrive in any order, skips unknown keys and builds the object at the end, so absent keys stay
 * null. toJson writes all four keys in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConfigMenuIndexDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ConfigMenuIndexData>() {
    /**
     * The when branches in fromJson depend on this order: 0 is radius, 1 is default, 2 is selected
     * and 3 is logo.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("category_bg_radius",
        "category_bg_default",
        "category_bg_selected", "category_logo")

    /**
     * Uses the boxed Double class, whose Moshi adapter accepts null, rather than primitive double.
     */
    private val radiusAdapter: JsonAdapter<Double?> =
        moshi.adapter(
            Double::class.javaObjectType,
            emptySet(),
            "categoryBgRadius",
        )

    /**
     * The default and selected backgrounds share this adapter because both hold IndexBgData.
     */
    private val bgDataAdapter: JsonAdapter<IndexBgData> =
        moshi.adapter(
            IndexBgData::class.java,
            emptySet(),
            "categoryBgDefault",
        )

    private val logoDataAdapter: JsonAdapter<IndexLogoData> =
        moshi.adapter(
            IndexLogoData::class.java,
            emptySet(),
            "categoryLogo",
        )

    override fun fromJson(reader: JsonReader): ConfigMenuIndexData? =
        reader.run {
            beginObject()
            var radiusField: Double? = null
            var defaultField: IndexBgData? = null
            var selectedField: IndexBgData? = null
            var logoField: IndexLogoData? = null
            while (hasNext()) {
                // If a key repeats, the later value replaces the earlier one.
                when (selectName(options)) {
                    0 -> radiusField = radiusAdapter.fromJson(reader)
                    1 -> defaultField = bgDataAdapter.fromJson(reader)
                    2 -> selectedField = bgDataAdapter.fromJson(reader)
                    3 -> logoField = logoDataAdapter.fromJson(reader)
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // The arguments follow the constructor order: radius, default, selected, logo.
            return ConfigMenuIndexData(radiusField, defaultField, selectedField, logoField)
        }

    override fun toJson(
        writer: JsonWriter,
        value_: ConfigMenuIndexData?,
    ) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        with(writer) {
            beginObject()
            name("category_bg_radius")
            radiusAdapter.toJson(writer, value_.categoryBgRadius)
            name("category_bg_default")
            bgDataAdapter.toJson(writer, value_.categoryBgDefault)
            name("category_bg_selected")
            bgDataAdapter.toJson(writer, value_.categoryBgSelected)
            name("category_logo")
            logoDataAdapter.toJson(writer, value_.categoryLogo)
            endObject()
        }
    }

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("ConfigMenuIndexData")
        append(')')
    }
}
