/*
 * Converts between JSON objects and ThirdGameOutput.ThirdDict using Moshi's streaming reader and
 * writer. fromJson walks the object once. It matches each key against a fixed option table by
 * index, keeps decoded values in locals and notes which keys appeared. Only after the object
 * closes does it build a ThirdDict with the no-arg constructor and copy in the values it saw.
 * toJson writes the same 22 keys, in the table's order, from the object's properties. Four
 * type-specific delegate adapters are obtained once from the Moshi instance at construction and do
 * the per-value work in both directions.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ThirdGameOutput_ThirdDictJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ThirdGameOutput.ThirdDict>() {
    /**
     * Key table for selectName: a key's position here is its branch index in fromJson's when, so
     * inserting or reordering names means renumbering those branches. Matching is on the exact key
     * text, so "isH5" hits index 9 while "ish5" falls to -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "gameCategory",
            "firmType", "firmCode", "gameCode", "gameType", "chineseName", "englishName",
            "imageName", "isH5", "isFlash", "h5ImageName", "sort", "open", "debate", "dictCode",
            "platformUpload", "firmShowName", "type", "gameId", "likeCount", "favoriteTime")

    /**
     * One delegate serves every String-typed key, from id through favoriteTime; the name argument
     * is just the first of them. Because it is nullable, a JSON null becomes a Kotlin null instead
     * of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "id")

    /**
     * Boxed Int delegate shared by isH5, isFlash, open, platformUpload, type and likeCount;
     * javaObjectType asks for java.lang.Integer so that null can be represented.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "isH5")

    /**
     * Only sort is decoded as a Double, so a fractional value such as 2.5 is kept here, where the
     * Int keys would not accept it.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType,
        emptySet(), "sort")

    /**
     * gameId alone uses a Long, so ids beyond the Int range (above 2147483647) still decode.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
        emptySet(), "gameId")

    /**
     * Label used when the adapter itself is printed, naming the target type.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(${"ThirdGameOutput.ThirdDict"})"
    }

    /**
     * Reads one JSON object. The reader must be positioned at its opening brace and is left just
     * past the closing one.
     */
    override fun fromJson(reader: JsonReader): ThirdGameOutput.ThirdDict {
        // Values start as null and are filled in per key; a repeated key overwrites the earlier
        // value, so the last occurrence wins.
        var id = null as String?
        var gameCategory = null as String?
        var firmType = null as String?
        var firmCode = null as String?
        var gameCode = null as String?
        var gameType = null as String?
        var chineseName = null as String?
        var englishName = null as String?
        var imageName = null as String?
        var isH5 = null as Int?
        var isFlash = null as Int?
        var h5ImageName = null as String?
        var sort = null as Double?
        var open = null as Int?
        var debate = null as String?
        var dictCode = null as String?
        var platformUpload = null as Int?
        var firmShowName = null as String?
        var type = null as Int?
        var gameId = null as Long?
        var likeCount = null as Int?
        var favoriteTime = null as String?
        var idSet = false
        // Each flag records that its key appeared at all, which a null local cannot show. A key
        // present with JSON null sets its flag and later assigns null, while an absent key leaves
        // the ThirdDict's own default untouched.
        var gameCategorySet = false
        var firmTypeSet = false
        var firmCodeSet = false
        var gameCodeSet = false
        var gameTypeSet = false
        var chineseNameSet = false
        var englishNameSet = false
        var imageNameSet = false
        var isH5Set = false
        var isFlashSet = false
        var h5ImageNameSet = false
        var sortSet = false
        var openSet = false
        var debateSet = false
        var dictCodeSet = false
        var platformUploadSet = false
        var firmShowNameSet = false
        var typeSet = false
        var gameIdSet = false
        var likeCountSet = false
        var favoriteTimeSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched key, or -1 for any name not in options.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Both the name and the value of an unknown key are consumed so the loop stays
                    // aligned on the next key; without skipValue, a nested object under an unknown
                    // key would be read as this object's keys.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = this.nullableStringAdapter.fromJson(reader)
                    idSet = true
                }
                1 -> {
                    gameCategory = this.nullableStringAdapter.fromJson(reader)
                    gameCategorySet = true
                }
                2 -> {
                    firmType = this.nullableStringAdapter.fromJson(reader)
                    firmTypeSet = true
                }
                3 -> {
                    firmCode = this.nullableStringAdapter.fromJson(reader)
                    firmCodeSet = true
                }
                4 -> {
                    gameCode = this.nullableStringAdapter.fromJson(reader)
                    gameCodeSet = true
                }
                5 -> {
                    gameType = this.nullableStringAdapter.fromJson(reader)
                    gameTypeSet = true
                }
                6 -> {
                    chineseName = this.nullableStringAdapter.fromJson(reader)
                    chineseNameSet = true
                }
                7 -> {
                    englishName = this.nullableStringAdapter.fromJson(reader)
                    englishNameSet = true
                }
                8 -> {
                    imageName = this.nullableStringAdapter.fromJson(reader)
                    imageNameSet = true
                }
                9 -> {
                    isH5 = this.nullableIntAdapter.fromJson(reader)
                    isH5Set = true
                }
                10 -> {
                    isFlash = this.nullableIntAdapter.fromJson(reader)
                    isFlashSet = true
                }
                11 -> {
                    h5ImageName = this.nullableStringAdapter.fromJson(reader)
                    h5ImageNameSet = true
                }
                12 -> {
                    sort = this.nullableDoubleAdapter.fromJson(reader)
                    sortSet = true
                }
                13 -> {
                    open = this.nullableIntAdapter.fromJson(reader)
                    openSet = true
                }
                14 -> {
                    debate = this.nullableStringAdapter.fromJson(reader)
                    debateSet = true
                }
                15 -> {
                    dictCode = this.nullableStringAdapter.fromJson(reader)
                    dictCodeSet = true
                }
                16 -> {
                    platformUpload = this.nullableIntAdapter.fromJson(reader)
                    platformUploadSet = true
                }
                17 -> {
                    firmShowName = this.nullableStringAdapter.fromJson(reader)
                    firmShowNameSet = true
                }
                18 -> {
                    type = this.nullableIntAdapter.fromJson(reader)
                    typeSet = true
                }
                19 -> {
                    gameId = this.nullableLongAdapter.fromJson(reader)
                    gameIdSet = true
                }
                20 -> {
                    likeCount = this.nullableIntAdapter.fromJson(reader)
                    likeCountSet = true
                }
                21 -> {
                    favoriteTime = this.nullableStringAdapter.fromJson(reader)
                    favoriteTimeSet = true
                }
            }
        }
        reader.endObject()
        // The object is built only after the whole input has been read, so malformed input throws
        // before any ThirdDict exists. Assignments are guarded by the flags: for input
        // {"id":null,"sort":3}, id becomes null, sort becomes 3.0, and the other 20 properties
        // stay as the constructor set them.
        return ThirdGameOutput.ThirdDict().apply {
            if (idSet) {
                this.id = id
            }
            if (gameCategorySet) {
                this.gameCategory = gameCategory
            }
            if (firmTypeSet) {
                this.firmType = firmType
            }
            if (firmCodeSet) {
                this.firmCode = firmCode
            }
            if (gameCodeSet) {
                this.gameCode = gameCode
            }
            if (gameTypeSet) {
                this.gameType = gameType
            }
            if (chineseNameSet) {
                this.chineseName = chineseName
            }
            if (englishNameSet) {
                this.englishName = englishName
            }
            if (imageNameSet) {
                this.imageName = imageName
            }
            if (isH5Set) {
                this.isH5 = isH5
            }
            if (isFlashSet) {
                this.isFlash = isFlash
            }
            if (h5ImageNameSet) {
                this.h5ImageName = h5ImageName
            }
            if (sortSet) {
                this.sort = sort
            }
            if (openSet) {
                this.open = open
            }
            if (debateSet) {
                this.debate = debate
            }
            if (dictCodeSet) {
                this.dictCode = dictCode
            }
            if (platformUploadSet) {
                this.platformUpload = platformUpload
            }
            if (firmShowNameSet) {
                this.firmShowName = firmShowName
            }
            if (typeSet) {
                this.type = type
            }
            if (gameIdSet) {
                this.gameId = gameId
            }
            if (likeCountSet) {
                this.likeCount = likeCount
            }
            if (favoriteTimeSet) {
                this.favoriteTime = favoriteTime
            }
        }
    }

    /**
     * Writes all 22 keys in options order whether or not their values are null; whether the null
     * ones appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ThirdGameOutput.ThirdDict?) {
        // A null object is rejected rather than written as JSON null; callers who need that go
        // through nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.nullableStringAdapter.toJson(writer, value_.id)
        writer.name("gameCategory")
        this.nullableStringAdapter.toJson(writer, value_.gameCategory)
        writer.name("firmType")
        this.nullableStringAdapter.toJson(writer, value_.firmType)
        writer.name("firmCode")
        this.nullableStringAdapter.toJson(writer, value_.firmCode)
        writer.name("gameCode")
        this.nullableStringAdapter.toJson(writer, value_.gameCode)
        writer.name("gameType")
        this.nullableStringAdapter.toJson(writer, value_.gameType)
        writer.name("chineseName")
        this.nullableStringAdapter.toJson(writer, value_.chineseName)
        writer.name("englishName")
        this.nullableStringAdapter.toJson(writer, value_.englishName)
        writer.name("imageName")
        this.nullableStringAdapter.toJson(writer, value_.imageName)
        writer.name("isH5")
        this.nullableIntAdapter.toJson(writer, value_.isH5)
        writer.name("isFlash")
        this.nullableIntAdapter.toJson(writer, value_.isFlash)
        writer.name("h5ImageName")
        this.nullableStringAdapter.toJson(writer, value_.h5ImageName)
        writer.name("sort")
        this.nullableDoubleAdapter.toJson(writer, value_.sort)
        writer.name("open")
        this.nullableIntAdapter.toJson(writer, value_.open)
        writer.name("debate")
        this.nullableStringAdapter.toJson(writer, value_.debate)
        writer.name("dictCode")
        this.nullableStringAdapter.toJson(writer, value_.dictCode)
        writer.name("platformUpload")
        this.nullableIntAdapter.toJson(writer, value_.platformUpload)
        writer.name("firmShowName")
        this.nullableStringAdapter.toJson(writer, value_.firmShowName)
        writer.name("type")
        this.nullableIntAdapter.toJson(writer, value_.type)
        writer.name("gameId")
        this.nullableLongAdapter.toJson(writer, value_.gameId)
        writer.name("likeCount")
        this.nullableIntAdapter.toJson(writer, value_.likeCount)
        writer.name("favoriteTime")
        this.nullableStringAdapter.toJson(writer, value_.favoriteTime)
        // Closes the object opened above; every name written before it has received exactly one
        // value.
        writer.endObject()
    }
}
