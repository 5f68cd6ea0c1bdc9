/*
 * Reads and writes IndexLogoData as a JSON object with two nullable string keys. A single string
 * adapter, obtained from Moshi at construction, handles both keys. Unknown keys are skipped on
 * read, and a missing key leaves its property null.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class IndexLogoDataJsonAdapter(moshi: Moshi) : JsonAdapter<IndexLogoData>() {
  /**
   * Index 0 is "default_path" and index 1 is "selected_path", matching the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("default_path",
      "selected_path")

  private val defaultPathAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "defaultPath")

  public override fun fromJson(reader: JsonReader): IndexLogoData {
      reader.beginObject()
      var defaultPath: String? = null
      var selectedPath: String? = null
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> defaultPath = defaultPathAdapter.fromJson(reader)
          1 -> selectedPath = defaultPathAdapter.fromJson(reader)
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return IndexLogoData(
          defaultPath = defaultPath,
          selectedPath = selectedPath
      )
  }

  public override fun toJson(writer: JsonWriter, value: IndexLogoData?): Unit {
    // A null value is rejected here; callers that need to write null must wrap the adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("default_path")
    defaultPathAdapter.toJson(writer, value.defaultPath)
    writer.name("selected_path")
    defaultPathAdapter.toJson(writer, value.selectedPath)
    writer.endObject()
  }

  /**
   * The capacity of 35 is 21 prefix characters, plus 13 for "IndexLogoData", plus 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("IndexLogoData").append(')')
  }
}
