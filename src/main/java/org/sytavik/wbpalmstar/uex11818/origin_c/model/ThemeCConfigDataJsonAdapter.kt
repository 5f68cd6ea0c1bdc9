/*
 * Reads and writes ThemeCConfigData as a JSON object. The nested menu and toolbar objects go
 * through adapters resolved from Moshi once at construction. The boolean and the two colour
 * strings are read and written directly on the reader and writer. Keys outside the option list are
 * skipped, and any key left out stays null.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ThemeCConfigDataJsonAdapter(moshi: Moshi) : JsonAdapter<ThemeCConfigData>() {
  /**
   * This order fixes the indices 0 to 4 used by fromJson; the naming is mixed, with
   * "navigationBar" in camelCase and the two colour keys in snake_case.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("menu", "toolbar", "navigationBar", "bg_color", "bg_top_info_color")

  private val menuAdapter: JsonAdapter<ConfigMenuData?> = moshi.adapter(ConfigMenuData::class.java,
      emptySet(), "menu")

  private val toolbarAdapter: JsonAdapter<ConfigToolbarData?> =
      moshi.adapter(ConfigToolbarData::class.java, emptySet(), "toolbar")

  public override fun fromJson(reader: JsonReader): ThemeCConfigData {
      reader.beginObject()
      var menu: ConfigMenuData? = null
      var toolbar: ConfigToolbarData? = null
      var navigationBar: Boolean? = null
      var bgColor: String? = null
      var bgTopInfoColor: String? = null
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> menu = menuAdapter.fromJson(reader)
          1 -> toolbar = toolbarAdapter.fromJson(reader)
          // Peeking first lets a JSON null yield null instead of failing in nextBoolean; the two
          // string branches below use the same guard.
          2 -> navigationBar = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextBoolean()
          3 -> bgColor = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextString()
          4 -> bgTopInfoColor = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else reader.nextString()
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return ThemeCConfigData(menu, toolbar, navigationBar, bgColor, bgTopInfoColor)
  }

  public override fun toJson(writer: JsonWriter, value: ThemeCConfigData?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("menu")
    menuAdapter.toJson(writer, value.menu)
    writer.name("toolbar")
    toolbarAdapter.toJson(writer, value.toolbar)
    writer.name("navigationBar")
    // The nullable value overloads write a JSON null, or drop the name entirely when the writer is
    // not set to serialize nulls.
    writer.value(value.navigationBar)
    writer.name("bg_color")
    writer.value(value.bgColor)
    writer.name("bg_top_info_color")
    writer.value(value.bgTopInfoColor)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ThemeCConfigData").append(')')
  }
}
