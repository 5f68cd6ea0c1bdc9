/*
 * Converts between JSON objects and the GameAddition data class, whose cateName has a default
 * value and whose gameList is required. fromJson records in a bitmask which defaulted parameters
 * were actually present. When cateName arrives, the primary constructor is called directly.
 * Otherwise construction goes through Kotlin's synthetic default-arguments constructor, found once
 * by reflection and cached. A missing or null gameList always fails.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GameAdditionJsonAdapter(moshi: Moshi) : JsonAdapter<GameAddition>() {
    /**
     * Index 0 is cateName and index 1 is gameList. Bit 0 of mask0 corresponds to cateName, the
     * only parameter with a default.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cateName", "gameList")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "cateName")

    private val listOfGameAdapter: JsonAdapter<List<Game>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Game::class.java),
            emptySet(), "gameList")

    @Volatile
    private var constructorRef: Constructor<GameAddition>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("GameAddition").append(')')
    }

    override fun fromJson(reader: JsonReader): GameAddition {
        var cateName: String? = null
        var gameList: List<Game>? = null
        // -1 sets every bit, meaning "apply every default". Bits are cleared as defaulted keys are
        // read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    cateName = nullableStringAdapter.fromJson(reader)
                    // Clear bit 0 so the default for cateName is not applied
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // Both a JSON null and, later, an absent gameList throw, since the class has
                    // no default for it.
                    gameList = listOfGameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameList",
                        "gameList", reader)
                }
            }
        }
        reader.endObject()
        // For example, if cateName was read, mask0 becomes -1 and 0xfffffffe, which is 0xfffffffe,
        // and the direct constructor is used. If cateName was absent, mask0 stays -1 and the code
        // falls through to the reflective path.
        if (mask0 == 0xfffffffe.toInt()) {
            return GameAddition(gameList = gameList ?: throw Util.missingProperty("gameList", "gameList", reader),
                cateName = cateName)
        }
        val localConstructor: Constructor<GameAddition>? = this.constructorRef
        // Kotlin compiles default arguments into a constructor taking the normal parameters plus
        // an int mask and a DefaultConstructorMarker. A set mask bit makes it substitute the
        // declared default for that parameter.
        val constructor = localConstructor ?: GameAddition::class.java.getDeclaredConstructor(String::class.java,
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
        }
        // cateName is null here but ignored, because bit 0 is still set. The trailing null fills
        // the marker parameter.
        return constructor.newInstance(cateName, gameList ?: throw Util.missingProperty("gameList",
            "gameList", reader), mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: GameAddition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are always written. A null cateName is left to the writer's serializeNulls
        // setting.
        writer.name("cateName")
        nullableStringAdapter.toJson(writer, value_.cateName)
        writer.name("gameList")
        listOfGameAdapter.toJson(writer, value_.gameList)
        writer.endObject()
    }
}
