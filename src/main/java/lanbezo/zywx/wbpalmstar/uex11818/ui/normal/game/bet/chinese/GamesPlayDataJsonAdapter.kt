/*
 * Converts between JSON objects and GamesPlayData using the keys data, type, isShowNumberRange,
 * max_count, min_count and playCodeMap. Each property goes through a delegate adapter fetched once
 * from Moshi at construction. The data list is read by a list adapter, and Moshi chooses the
 * adapter for its GamesPlayData.GameType elements. fromJson gathers values into locals with
 * presence flags and copies them onto a new GamesPlayData only after the object closes, while
 * toJson writes the six keys in a fixed order.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.chinese

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GamesPlayDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GamesPlayData>() {
  /**
   * selectName returns the position of a name in this list, so the order here must match the when
   * branches in fromJson: 0 is data and 5 is playCodeMap.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "type", "isShowNumberRange",
      "max_count", "min_count", "playCodeMap")

  private val gameTypesAdapter: JsonAdapter<MutableList<GamesPlayData.GameType>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GamesPlayData.GameType::class.java),
      emptySet(), "data")

  /**
   * Shared by type, max_count and min_count; the trailing name only labels this lookup in Moshi's
   * error messages.
   */
  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "type")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isShowNumberRange")

  private val playCodeMapAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "playCodeMap")

  /**
   * The capacity of 35 is the exact length of the result: 21 characters of prefix, 13 for the
   * class name and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GamesPlayData").append(')') }

  override fun fromJson(reader: JsonReader): GamesPlayData {
    var gameTypes: MutableList<GamesPlayData.GameType>? = null
    var type: Int? = null
    var isShowNumberRange: Boolean? = null
    var max_count: Int? = null
    var min_count: Int? = null
    var playCodeMap: Map<String, String>? = null
    // The flags tell a key sent as null apart from a missing key, and only keys that were present
    // overwrite the new object's defaults.
    var dataSet = false
    var typeSet = false
    var isShowNumberRangeSet = false
    var max_countSet = false
    var min_countSet = false
    var playCodeMapSet = false
    reader.beginObject()
    // If a key appears more than once in the object, it is read each time and the last value wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          gameTypes = gameTypesAdapter.fromJson(reader)
          dataSet = true
        }
        1 -> {
          type = intAdapter.fromJson(reader)
          typeSet = true
        }
        2 -> {
          isShowNumberRange = booleanAdapter.fromJson(reader)
          isShowNumberRangeSet = true
        }
        3 -> {
          max_count = intAdapter.fromJson(reader)
          max_countSet = true
        }
        4 -> {
          min_count = intAdapter.fromJson(reader)
          min_countSet = true
        }
        5 -> {
          playCodeMap = playCodeMapAdapter.fromJson(reader)
          playCodeMapSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes a whole nested object or array, so the loop resumes at the
          // next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The object is built only after the whole JSON object is read, and absent keys keep whatever
    // the no-argument constructor sets.
    val result = GamesPlayData()
    if (dataSet) {
      result.data = gameTypes
    }
    if (typeSet) {
      result.type = type
    }
    if (isShowNumberRangeSet) {
      result.isShowNumberRange = isShowNumberRange
    }
    if (max_countSet) {
      result.max_count = max_count
    }
    if (min_countSet) {
      result.min_count = min_count
    }
    if (playCodeMapSet) {
      result.playCodeMap = playCodeMap
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: GamesPlayData?) {
    if (value_ == null) {
      // A null input is rejected here rather than written as JSON null; wrapping this adapter with
      // nullSafe() allows it.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All six names are written every time; whether a null value keeps its name depends on the
    // writer's serializeNulls setting.
    writer.beginObject()
    writer.name("data")
    gameTypesAdapter.toJson(writer, value_.data)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.name("isShowNumberRange")
    booleanAdapter.toJson(writer, value_.isShowNumberRange)
    writer.name("max_count")
    intAdapter.toJson(writer, value_.max_count)
    writer.name("min_count")
    intAdapter.toJson(writer, value_.min_count)
    writer.name("playCodeMap")
    playCodeMapAdapter.toJson(writer, value_.playCodeMap)
    writer.endObject()
  }
}
