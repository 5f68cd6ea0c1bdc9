/*
 * Maps GamesPlayData.PlayItems to and from a JSON object with lineCount, style, dataItems, number,
 * playCateCode and playCode. Three delegates cover all six keys. One Int adapter serves lineCount
 * and style, and one String adapter serves number, playCateCode and playCode. A parameterized
 * ArrayList-of-String adapter handles dataItems. fromJson collects values with presence flags and
 * copies only the present ones onto a new PlayItems, and toJson writes all six keys in the option
 * order.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.chinese

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.util.ArrayList

class GamesPlayData_PlayItemsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GamesPlayData.PlayItems>() {
  /**
   * selectName yields 0 for lineCount through 5 for playCode, matching the when branches below;
   * reordering one without the other would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("lineCount", "style", "dataItems",
      "number", "playCateCode", "playCode")

  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "lineCount")

  private val dataItemsAdapter: JsonAdapter<ArrayList<String>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, String::class.java),
      emptySet(), "dataItems")

  /**
   * Named for number, but also reused for playCateCode and playCode.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "number")

  /**
   * The capacity is 45: 21 prefix characters, 23 for GamesPlayData.PlayItems and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("GamesPlayData.PlayItems").append(')') }

  override fun fromJson(reader: JsonReader): GamesPlayData.PlayItems {
    var lineCount: Int? = null
    var style: Int? = null
    var dataItems: ArrayList<String>? = null
    var number: String? = null
    var playCateCode: String? = null
    var playCode: String? = null
    // The flags separate a missing key from one sent as null, so a missing key leaves the
    // constructor's default untouched.
    var lineCountSet = false
    var styleSet = false
    var dataItemsSet = false
    var numberSet = false
    var playCateCodeSet = false
    var playCodeSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          lineCount = intAdapter.fromJson(reader)
          lineCountSet = true
        }
        1 -> {
          style = intAdapter.fromJson(reader)
          styleSet = true
        }
        2 -> {
          dataItems = dataItemsAdapter.fromJson(reader)
          dataItemsSet = true
        }
        3 -> {
          number = stringAdapter.fromJson(reader)
          numberSet = true
        }
        4 -> {
          playCateCode = stringAdapter.fromJson(reader)
          playCateCodeSet = true
        }
        5 -> {
          playCode = stringAdapter.fromJson(reader)
          playCodeSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the whole value, nested arrays included, keeps the reader positioned on the
          // next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Created only after endObject, so a malformed object throws before any PlayItems exists.
    val result = GamesPlayData.PlayItems()
    if (lineCountSet) {
      result.lineCount = lineCount
    }
    if (styleSet) {
      result.style = style
    }
    if (dataItemsSet) {
      result.dataItems = dataItems
    }
    if (numberSet) {
      result.number = number
    }
    if (playCateCodeSet) {
      result.playCateCode = playCateCode
    }
    if (playCodeSet) {
      result.playCode = playCode
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: GamesPlayData.PlayItems?) {
    // Null is refused here; wrap this adapter with nullSafe() to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in a fixed order whatever the input order was; null values are kept or
    // dropped according to the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("lineCount")
    intAdapter.toJson(writer, value_.lineCount)
    writer.name("style")
    intAdapter.toJson(writer, value_.style)
    writer.name("dataItems")
    dataItemsAdapter.toJson(writer, value_.dataItems)
    writer.name("number")
    stringAdapter.toJson(writer, value_.number)
    writer.name("playCateCode")
    stringAdapter.toJson(writer, value_.playCateCode)
    writer.name("playCode")
    stringAdapter.toJson(writer, value_.playCode)
    writer.endObject()
  }
}
