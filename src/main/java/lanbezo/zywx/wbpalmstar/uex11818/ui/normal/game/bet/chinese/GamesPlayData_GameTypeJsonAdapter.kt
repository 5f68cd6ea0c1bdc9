/*
 * Reads and writes GamesPlayData.GameType as a JSON object with title, style and items. The items
 * list has elements that Moshi resolves as GamesPlayData.PlayItems. fromJson records each known
 * key with a flag and applies only flagged values to a new GameType after the object closes.
 * toJson always writes all three keys, in the order title, style, items.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.chinese

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GamesPlayData_GameTypeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GamesPlayData.GameType>() {
  /**
   * selectName returns indexes 0 to 2, which the when branches in fromJson map to title, style and
   * items.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "style", "items")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "style")

  private val itemsAdapter: JsonAdapter<MutableList<GamesPlayData.PlayItems>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GamesPlayData.PlayItems::class.java),
      emptySet(), "items")

  /**
   * The capacity is 44: 21 for the prefix, 22 for GamesPlayData.GameType and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("GamesPlayData.GameType").append(')') }

  override fun fromJson(reader: JsonReader): GamesPlayData.GameType {
    var title: String? = null
    var style: Int? = null
    var items: MutableList<GamesPlayData.PlayItems>? = null
    var titleSet = false
    var styleSet = false
    var itemsSet = false
    // Unknown keys are skipped, and a repeated known key overwrites the earlier value.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = stringAdapter.fromJson(reader)
          titleSet = true
        }
        1 -> {
          style = intAdapter.fromJson(reader)
          styleSet = true
        }
        2 -> {
          items = itemsAdapter.fromJson(reader)
          itemsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields whose keys never appeared keep the constructor's defaults, while a key sent as null
    // still replaces the default with what its adapter returned.
    val result = GamesPlayData.GameType()
    if (titleSet) {
      result.title = title
    }
    if (styleSet) {
      result.style = style
    }
    if (itemsSet) {
      result.items = items
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: GamesPlayData.GameType?) {
    // Throws instead of writing null; callers that need null output wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("style")
    intAdapter.toJson(writer, value_.style)
    writer.name("items")
    itemsAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
