/*
 * Moshi adapter that reads and writes JSON objects as a HashMap, with keys and values each decoded
 * through their own adapter. The factory offers it only for unannotated types whose raw type is
 * HashMap, and wraps it with nullSafe. On reading, each property name is promoted to a value so
 * the key adapter can parse it. A key that appears twice is rejected. Writing does the reverse and
 * rejects null keys.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Properties

class MapAdapter(moshi: Moshi, keyType: Type, valueType: Type) : JsonAdapter<HashMap<Any?, Any?>>() {
    companion object {
        @JvmStatic
        val factory: Factory = Factory { type: Type, annotations: Set<Annotation>, moshi: Moshi ->
            createAdapter(type, annotations, moshi)
        }

        private fun createAdapter(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            val rawType = Types.getRawType(type)
            // Annotated requests return null so Moshi moves on to its other factories.
            if (annotations.isNotEmpty()) return null
            return when (rawType) {
                HashMap::class.java -> {
                    val types = if (type == Properties()::class.java) {
                        arrayOf(String::class.java, String::class.java)
                    } else if (type is ParameterizedType) {
                        // HashMap<String, Int> gives String as the key type and Int as the value
                        // type.
                        type.actualTypeArguments
                    } else {
                        // A raw HashMap with no type arguments falls back to Any keys and Any
                        // values.
                        arrayOf(Any::class.java, Any::class.java)
                    }
                    // Because of nullSafe, JSON null reads as a null map and a null map writes
                    // null, so toJson only sees null when called directly.
                    MapAdapter(moshi, types[0], types[1]).nullSafe()
                }

                else -> null
            }
        }
    }

    private val keyAdapter: JsonAdapter<Any?> = moshi.adapter(keyType)
    private val valueAdapter: JsonAdapter<Any?> = moshi.adapter(valueType)

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): HashMap<Any?, Any?> {
        val result = hashMapOf<Any?, Any?>()
        reader.beginObject()
        while (reader.hasNext()) {
            // The name becomes a value, so a key adapter for Int can parse the name "5" as 5.
            reader.promoteNameToValue()
            val name = keyAdapter.fromJson(reader)
            val value = valueAdapter.fromJson(reader)
            // put returns the earlier value. If that earlier value was null, a repeated key
            // overwrites it without raising an error.
            val replaced = result.put(name, value)
            if (replaced != null) {
                // For {"a":1,"a":2} this throws and reports both 1 and 2.
                throw JsonDataException(
                    "Map key '$name' has multiple values at path ${reader.path}: $replaced and $value"
                )
            }
        }
        reader.endObject()
        return result
    }

    @Throws(IOException::class)
    fun writeMap(writer: JsonWriter, map: HashMap<Any?, Any?>) {
        writer.beginObject()
        for ((key, value) in map) {
            if (key == null) {
                throw JsonDataException("Map key is null at ${writer.path}")
            }
            // Makes the next value the key adapter writes come out as the property name.
            writer.promoteValueToName()
            keyAdapter.toJson(writer, key)
            valueAdapter.toJson(writer, value)
        }
        writer.endObject()
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: HashMap<Any?, Any?>?) {
        // !! throws on null; the nullSafe wrapper from the factory intercepts null before this
        // line.
        writeMap(writer, value!!)
    }

    override fun toString(): String = "JsonAdapter($keyAdapter=$valueAdapter)"

}
