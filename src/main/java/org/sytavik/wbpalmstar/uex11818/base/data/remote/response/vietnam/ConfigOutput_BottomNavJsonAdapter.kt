/*
 * Moshi adapter that reads and writes ConfigOutput.BottomNav, a JSON object of ten properties
 * where only value must be a non-null string. fromJson collects fields while clearing one bit of
 * mask0 per optional property found, then builds the object through the primary constructor when
 * every optional property appeared, or else through Kotlin's default-argument constructor, looked
 * up once by reflection and cached, so missing properties take their declared defaults. toJson
 * writes all ten names in declaration order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ConfigOutput_BottomNavJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfigOutput.BottomNav>() {
    private val options = JsonReader.Options.of("id", "entranceName", "firmType", "firmCode",
            "value", "status", "sort", "gameId", "url", "historyStatus")

    /**
     * One nullable Int adapter and one nullable String adapter serve every optional property of
     * that type; value alone uses the non-null stringAdapter.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "id")

    private val nullableStringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "entranceName")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "value")

    /**
     * Cached default-argument constructor, filled by the first fromJson that needs it; concurrent
     * first calls may each do the lookup before one reference is kept.
     */
    @Volatile
    private var constructorRef: Constructor<ConfigOutput.BottomNav>? = null

    override fun fromJson(reader: JsonReader): ConfigOutput.BottomNav {
        var id: Int? = null
        var entranceName: String? = null
        var firmType: String? = null
        var firmCode: String? = null
        var `value_`: String? = null
        var status: Int? = null
        var sort: Int? = null
        var gameId: Int? = null
        var url: String? = null
        var historyStatus: Int? = null
        // mask0 starts with all bits set; each optional property found clears bit n for its index
        // n (id is bit 0, historyStatus bit 9), and value never clears bit 4.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    entranceName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    firmType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    firmCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // A JSON null for value throws here at once, naming the property and the
                    // reader's path.
                    `value_` = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                            "value", reader)
                }
                5 -> {
                    status = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    sort = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    gameId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    historyStatus = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffc10 has bits 0-3 and 5-9 clear and bit 4 set, so it matches only when all nine
        // optional properties were read; for {"value":"a","id":1}, mask0 is 0xfffffffe and the
        // reflective path runs.
        if (mask0 == 0xfffffc10.toInt()) {
            return ConfigOutput.BottomNav(
                id = id,
                entranceName = entranceName,
                firmType = firmType,
                firmCode = firmCode,
                value = `value_`?: throw Util.missingProperty("value__", "value", reader),
                status = status,
                sort = sort,
                gameId = gameId,
                url = url,
                historyStatus = historyStatus
            )
        } else {
            var localConstructor: Constructor<ConfigOutput.BottomNav>? = constructorRef
            if (localConstructor == null) {
                // The ten property types in declaration order, then the Int mask and the marker
                // type that Kotlin's default-argument constructor takes last.
                val localTypes = arrayOf<Class<*>>(
                    java.lang.Integer::class.java,
                    java.lang.String::class.java,
                    java.lang.String::class.java,
                    java.lang.String::class.java,
                    java.lang.String::class.java,
                    java.lang.Integer::class.java,
                    java.lang.Integer::class.java,
                    java.lang.Integer::class.java,
                    java.lang.String::class.java,
                    java.lang.Integer::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER!!
                )
                localConstructor = ConfigOutput.BottomNav::class.java.getDeclaredConstructor(*localTypes)
                constructorRef = localConstructor
            }
            // The bits still set in mask0 tell the constructor which arguments to replace with
            // defaults; the marker argument is passed as null.
            return localConstructor.newInstance(
                id,
                entranceName,
                firmType,
                firmCode,
                `value_` ?: throw Util.missingProperty("value__", "value", reader),
                status,
                sort,
                gameId,
                url,
                historyStatus,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ConfigOutput.BottomNav?) {
        if (value_ == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, nulls included as values passed to the nullable adapters;
        // value goes through stringAdapter.
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("entranceName")
        nullableStringAdapter.toJson(writer, value_.entranceName)
        writer.name("firmType")
        nullableStringAdapter.toJson(writer, value_.firmType)
        writer.name("firmCode")
        nullableStringAdapter.toJson(writer, value_.firmCode)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.name("status")
        nullableIntAdapter.toJson(writer, value_.status)
        writer.name("sort")
        nullableIntAdapter.toJson(writer, value_.sort)
        writer.name("gameId")
        nullableIntAdapter.toJson(writer, value_.gameId)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("historyStatus")
        nullableIntAdapter.toJson(writer, value_.historyStatus)
        writer.endObject()
    }

    /**
     * Capacity 44 is the exact length: 21 for the prefix, 22 for ConfigOutput.BottomNav, 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ConfigOutput.BottomNav").append(')')
    }
}
