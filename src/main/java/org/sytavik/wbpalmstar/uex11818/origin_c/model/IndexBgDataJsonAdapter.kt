/*
 * Converts IndexBgData to and from a JSON object with snake_case keys plus a camelCase
 * "gradientAngle" key. Nested adapters are resolved once from the Moshi instance at construction
 * and shared by both directions. fromJson fills locals key by key and builds the object at the
 * end, while toJson emits all six keys in a fixed order. The orientation is not a constructor
 * argument, so it is set after construction.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import android.graphics.drawable.GradientDrawable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class IndexBgDataJsonAdapter(moshi: Moshi) : JsonAdapter<IndexBgData>() {
  /**
   * Each name's position in this list is the index selectName returns, so the when branches in
   * fromJson must follow the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("border_color", "border_width",
      "solid_color_gradient", "solid_color_gradient_direction", "text_color", "gradientAngle")

  /**
   * This one String? adapter serves all four nullable string fields, both for reading and for
   * writing.
   */
  private val borderColorAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "borderColor")

  private val borderWidthAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "borderWidth")

  private val solidColorGradientAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "solidColorGradient")

  private val gradientAngleAdapter: JsonAdapter<GradientDrawable.Orientation> =
      moshi.adapter(GradientDrawable.Orientation::class.java, emptySet(), "gradientAngle")

  public override fun fromJson(reader: JsonReader): IndexBgData {
      reader.beginObject()
      var borderColor: String? = null
      var borderWidth: Double? = null
      var solidColorGradient: List<String>? = null
      var solidColorGradientAngleDirection: String? = null
      var textColor: String? = null
      var gradientAngle: GradientDrawable.Orientation? = null
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> borderColor = borderColorAdapter.fromJson(reader)
          1 -> borderWidth = borderWidthAdapter.fromJson(reader)
          2 -> solidColorGradient = solidColorGradientAdapter.fromJson(reader)
          3 -> solidColorGradientAngleDirection = borderColorAdapter.fromJson(reader)
          4 -> textColor = borderColorAdapter.fromJson(reader)
          5 -> {
            // A "gradientAngle" key with a JSON null value fails with a data exception that names
            // the property, instead of leaving the default orientation in place.
            gradientAngle = gradientAngleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gradientAngle", "gradientAngle", reader)
          }
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return IndexBgData(borderColor, borderWidth, solidColorGradient,
          solidColorGradientAngleDirection, textColor).apply {
        // When the key is absent, the constructed object keeps its own orientation value.
        this.orientation = gradientAngle ?: this.orientation
      }
  }

  public override fun toJson(writer: JsonWriter, value: IndexBgData?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("border_color")
    borderColorAdapter.toJson(writer, value.borderColor)
    writer.name("border_width")
    borderWidthAdapter.toJson(writer, value.borderWidth)
    writer.name("solid_color_gradient")
    solidColorGradientAdapter.toJson(writer, value.solidColorGradient)
    writer.name("solid_color_gradient_direction")
    borderColorAdapter.toJson(writer, value.solidColorGradientAngleDirection)
    writer.name("text_color")
    borderColorAdapter.toJson(writer, value.textColor)
    writer.name("gradientAngle")
    // Written under the "gradientAngle" key, so fromJson reads it back through index 5.
    gradientAngleAdapter.toJson(writer, value.orientation)
    writer.endObject()
  }

  /**
   * The capacity of 33 equals the output length: "GeneratedJsonAdapter(" is 21 characters,
   * "IndexBgData" is 11 and ")" is 1.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("IndexBgData").append(')')
  }
}
