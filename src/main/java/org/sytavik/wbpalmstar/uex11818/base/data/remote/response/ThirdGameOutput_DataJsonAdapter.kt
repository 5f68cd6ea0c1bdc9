/*
 * Converts ThirdGameOutput.Data to and from a JSON object with eight keys, handing each value to
 * an adapter that Moshi builds once in the constructor for that value's element type. fromJson
 * reads keys in any order into locals and records which ones appeared. It then builds Data with
 * its no-argument constructor and assigns only the flagged properties. toJson writes the same
 * eight keys in a fixed order, so output read back through fromJson restores every property.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ThirdGameOutput_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ThirdGameOutput.Data>() {
  /**
   * A name's position in this list is its case number in fromJson. "gameCategories" fills the
   * property gameCatList.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gameCategories", "gameFirmMap", "hotGameData",
      "thirdDictMap", "floatingJackpot", "jackpotRecommend", "thirdDictVersion", "i18nNameMap")

  /**
   * This string adapter serves only thirdDictVersion. The third argument here and in the adapters
   * below is the property name, not the JSON key.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "thirdDictVersion")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "i18nNameMap")

  /**
   * The label is the property name gameCatList, while the JSON key read and written for it is
   * "gameCategories".
   */
  private val nullableListOfGameCategoryAdapter: JsonAdapter<List<ThirdGameOutput.GameCategory>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ThirdGameOutput.GameCategory::class.java), emptySet(),
      "gameCatList")

  private val nullableMapOfStringGameFirmAdapter: JsonAdapter<Map<String, ThirdGameOutput.GameFirm>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      ThirdGameOutput.GameFirm::class.java), emptySet(), "gameFirmMap")

  /**
   * This adapter and the one for jackpotRecommend are built from the same List<ThirdDict> type but
   * kept in separate fields, one per property.
   */
  private val nullableListOfThirdDictAdapter: JsonAdapter<List<ThirdGameOutput.ThirdDict>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ThirdGameOutput.ThirdDict::class.java), emptySet(),
      "hotGameData")

  /**
   * The value type nests a List<ThirdDict> type inside Map<String, ...>, so each map value is read
   * through list handling for ThirdDict.
   */
  private val nullableMapOfStringListOfThirdDictAdapter:
      JsonAdapter<Map<String, List<ThirdGameOutput.ThirdDict>>?> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, Types.newParameterizedType(List::class.java, ThirdGameOutput.ThirdDict::class.java)),
      emptySet(), "thirdDictMap")

  /**
   * This is the only adapter here typed non-null, matching floatingJackpot, which does not accept
   * null.
   */
  private val listOfFloatingJackpotAdapter: JsonAdapter<List<ThirdGameOutput.FloatingJackpot>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ThirdGameOutput.FloatingJackpot::class.java),
      emptySet(), "floatingJackpot")

  private val nullableMutableListOfThirdDictAdapter: JsonAdapter<List<ThirdGameOutput.ThirdDict>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ThirdGameOutput.ThirdDict::class.java), emptySet(),
      "jackpotRecommend")

  /**
   * The reader must be positioned at a JSON object, or beginObject throws. If a key repeats, each
   * occurrence is read and the last value wins. For example, "hotGameData":[] followed by
   * "hotGameData":null leaves hotGameData null with i2 set to 1.
   */
  override fun fromJson(reader: JsonReader): ThirdGameOutput.Data {
    var gameCatList: List<ThirdGameOutput.GameCategory>? = null
    var gameFirmMap: Map<String, ThirdGameOutput.GameFirm>? = null
    var hotGameData: List<ThirdGameOutput.ThirdDict>? = null
    var thirdDictMap: Map<String, List<ThirdGameOutput.ThirdDict>>? = null
    var floatingJackpot: List<ThirdGameOutput.FloatingJackpot>? = null
    var jackpotRecommend: List<ThirdGameOutput.ThirdDict>? = null
    var thirdDictVersion: String? = null
    var i18nNameMap: Map<String, String>? = null
    // The flags cover every key except floatingJackpot, so i4 belongs to jackpotRecommend at case
    // 5.
    var i0 = 0
    var i1 = 0
    var i2 = 0
    var i3 = 0
    var i4 = 0
    var i5 = 0
    var i6 = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null here still sets the flag, so gameCatList is later overwritten with null
          // rather than keeping the constructor's value.
          gameCatList = nullableListOfGameCategoryAdapter.fromJson(reader)
          i0 = 1
        }
        1 -> {
          gameFirmMap = nullableMapOfStringGameFirmAdapter.fromJson(reader)
          i1 = 1
        }
        2 -> {
          hotGameData = nullableListOfThirdDictAdapter.fromJson(reader)
          i2 = 1
        }
        3 -> {
          // JSON object names become the String keys, and each value must be an array of
          // ThirdDict.
          thirdDictMap = nullableMapOfStringListOfThirdDictAdapter.fromJson(reader)
          i3 = 1
        }
        4 -> {
          // An explicit JSON null for this key fails the whole read with an exception that names
          // the JSON path.
          floatingJackpot = listOfFloatingJackpotAdapter.fromJson(reader) ?: throw Util.unexpectedNull("floatingJackpot",
              "floatingJackpot", reader)
        }
        5 -> {
          jackpotRecommend = nullableMutableListOfThirdDictAdapter.fromJson(reader)
          i4 = 1
        }
        6 -> {
          thirdDictVersion = nullableStringAdapter.fromJson(reader)
          i5 = 1
        }
        7 -> {
          i18nNameMap = nullableMapOfStringStringAdapter.fromJson(reader)
          i6 = 1
        }
      }
    }
    reader.endObject()
    // Data needs a no-argument constructor and settable properties, because values are assigned
    // after construction rather than passed in.
    val value = ThirdGameOutput.Data()
    if (i0 != 0) value.gameCatList = gameCatList
    if (i1 != 0) value.gameFirmMap = gameFirmMap
    if (i2 != 0) value.hotGameData = hotGameData
    if (i3 != 0) value.thirdDictMap = thirdDictMap
    // floatingJackpot can be null here only when the key was absent, and then the constructor's
    // default is kept. That is why no presence flag is needed.
    value.floatingJackpot = floatingJackpot ?: value.floatingJackpot
    if (i4 != 0) value.jackpotRecommend = jackpotRecommend
    if (i5 != 0) value.thirdDictVersion = thirdDictVersion
    if (i6 != 0) value.i18nNameMap = i18nNameMap
    return value
  }

  /**
   * Every key is written on each call. A null property goes through its nullable adapter, so
   * whether a JSON null actually appears is left to the writer and those adapters.
   */
  override fun toJson(writer: JsonWriter, value: ThirdGameOutput.Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key "gameCategories" is written for gameCatList, matching the name fromJson reads.
    writer.name("gameCategories")
    nullableListOfGameCategoryAdapter.toJson(writer, value.gameCatList)
    writer.name("gameFirmMap")
    nullableMapOfStringGameFirmAdapter.toJson(writer, value.gameFirmMap)
    writer.name("hotGameData")
    nullableListOfThirdDictAdapter.toJson(writer, value.hotGameData)
    writer.name("thirdDictMap")
    nullableMapOfStringListOfThirdDictAdapter.toJson(writer, value.thirdDictMap)
    writer.name("floatingJackpot")
    // The adapter's non-null type matches the property, so no null check is made before writing.
    listOfFloatingJackpotAdapter.toJson(writer, value.floatingJackpot)
    writer.name("jackpotRecommend")
    nullableMutableListOfThirdDictAdapter.toJson(writer, value.jackpotRecommend)
    writer.name("thirdDictVersion")
    nullableStringAdapter.toJson(writer, value.thirdDictVersion)
    writer.name("i18nNameMap")
    nullableMapOfStringStringAdapter.toJson(writer, value.i18nNameMap)
    // The object is closed only after all eight names and values, so an exception from any nested
    // adapter leaves the writer with an unfinished object.
    writer.endObject()
  }

  /**
   * The capacity 42 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
   * 20 for "ThirdGameOutput.Data" and 1 for ")".
   */
  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("ThirdGameOutput.Data").append(')')
  }
}
