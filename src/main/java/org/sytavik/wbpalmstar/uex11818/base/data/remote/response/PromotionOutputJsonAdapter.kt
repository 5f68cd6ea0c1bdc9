/*
 * Converts between JSON objects and PromotionOutput with Moshi, mapping the JSON keys "t", "code",
 * "success", "msg" and "total" onto the properties t, code, isSuccess, message and total. fromJson
 * reads the keys in any order into local variables. It then builds the object through a
 * constructor that takes only t, and copies the other four values onto the result. toJson writes
 * the same five keys back in a fixed order. The delegate adapter for each type is resolved once
 * from the Moshi instance when this adapter is built, and both directions share it.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PromotionOutputJsonAdapter(moshi: Moshi) : JsonAdapter<PromotionOutput>() {
    /**
     * This order fixes the index that selectName returns in fromJson, from 0 for "t" to 4 for
     * "total". Reordering these strings without changing the when branches would send values to
     * the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("t", "code", "success", "msg",
        "total")

    private val nullableDataAdapter: JsonAdapter<PromotionOutput.Data?> =
        moshi.adapter(PromotionOutput.Data::class.java, emptySet(), "t")

    /**
     * The keys "code" and "total" share this adapter. A JSON null for either one makes fromJson
     * throw rather than store null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isSuccess")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<PromotionOutput>? = null

    override fun fromJson(reader: JsonReader): PromotionOutput {
        var t: PromotionOutput.Data? = null
        var code: Int? = null
        var isSuccess: Boolean? = null
        var message: String? = null
        var total: Int? = null
        // Bit 0 stays set while "t" is absent, and the constructor reads a set bit as "use this
        // parameter's default value".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    t = nullableDataAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // replaces t's default. For example, -1 and 0xfffffffe gives 0xfffffffe.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                        reader)
                }
                2 -> {
                    isSuccess = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSuccess",
                        "success", reader)
                }
                3 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "msg", reader)
                }
                4 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
                        reader)
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when "t" was read, so every constructor argument is
        // known and the plain constructor runs without reflection.
        val result = if (mask0 == 0xfffffffe.toInt()) {
            PromotionOutput(t)
        } else {
            val localConstructor: Constructor<PromotionOutput>? = constructorRef
            if (localConstructor == null) {
                val constructor = PromotionOutput::class.java.getDeclaredConstructor(
                    PromotionOutput.Data::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructor
                // mask0 is still -1 here, and it is passed with a null marker so the constructor
                // substitutes t's default.
                constructor.newInstance(t, mask0, null)
            } else {
                localConstructor.newInstance(t, mask0, null)
            }
        }
        // For keys absent from the JSON, these four properties keep the initial values the object
        // already had.
        return result.apply {
            this.code = code ?: this.code
            this.isSuccess = isSuccess ?: this.isSuccess
            this.message = message ?: this.message
            this.total = total ?: this.total
        }
    }

    override fun toJson(writer: JsonWriter, value_: PromotionOutput?) {
        // Callers that need to write a null value must wrap this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        // All five keys are written on every call, in the same order as in options.
        nullableDataAdapter.toJson(writer, value_.t)
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("success")
        booleanAdapter.toJson(writer, value_.isSuccess)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.message)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("PromotionOutput").append(')') }
}
