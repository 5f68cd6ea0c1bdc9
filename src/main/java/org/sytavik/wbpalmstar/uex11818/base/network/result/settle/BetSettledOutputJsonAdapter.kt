/*
 * Converts BetSettledOutput to and from JSON with Moshi, using the keys rows, other, code,
 * success, msg and total. Only rows and other go through the constructor; code, success, msg and
 * total are assigned as properties afterwards, and only when the JSON supplied them. If rows or
 * other is missing, a defaults-aware constructor is looked up once by reflection and cached, so
 * the class's own defaults fill the gaps.
 */
package org.sytavik.wbpalmstar.uex11818.base.network.result.settle
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BetSettledOutputJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BetSettledOutput>() {

    /**
     * selectName returns the index of the matched key in this list, so the order here must match
     * the branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rows", "other", "code", "success", "msg", "total")

    private val nullableMutableListOfBetSettledOutputDataAdapter: JsonAdapter<List<BetSettledOutputData>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, BetSettledOutputData::class.java), emptySet(),
            "rows")

    private val nullableBetSettledOutputBetDataAdapter: JsonAdapter<BetSettledOutputBetData?> =
        moshi.adapter(BetSettledOutputBetData::class.java, emptySet(), "other")

    /**
     * Shared by both the code and total fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "code")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
        "isSuccess")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "message")

    /**
     * Cached after the first lookup; concurrent first calls may each look it up, and the last
     * write wins.
     */
    @Volatile
    private var constructorRef: Constructor<BetSettledOutput>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("BetSettledOutput").append(')')
    }

    override fun fromJson(reader: JsonReader): BetSettledOutput {
        var rows: List<BetSettledOutputData>? = null
        var other: BetSettledOutputBetData? = null
        reader.beginObject()
        // Each cleared bit marks a constructor parameter that was present in the JSON
        var mask = -1
        return {
            var code: Int? = null
            var isSuccess: Boolean? = null
            var message: String? = null
            var total: Int? = null
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    0 -> {
                        rows = nullableMutableListOfBetSettledOutputDataAdapter.fromJson(reader)
                        mask = mask and (1 shl 0).inv()
                    }
                    1 -> {
                        other = nullableBetSettledOutputBetDataAdapter.fromJson(reader)
                        mask = mask and (1 shl 1).inv()
                    }
                    // JSON null for a non-null field throws, naming both the Kotlin property and
                    // the JSON key.
                    2 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                    3 -> isSuccess = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isSuccess", "success", reader)
                    4 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "msg", reader)
                    5 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                    -1 -> {
                        // Unknown keys are dropped with their value, so extra server fields do not
                        // break parsing.
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            // Starting from -1 (all bits set), clearing bits 0 and 1 gives -4, so this branch runs
            // only when both rows and other were present. With only rows present the mask is -2,
            // and the else branch runs.
            if (mask == -4) {
                BetSettledOutput(rows, other).apply {
                    // Elvis keeps the value the constructor gave when the key was absent.
                    this.code = code ?: this.code
                    this.isSuccess = isSuccess ?: this.isSuccess
                    this.message = message ?: this.message
                    this.total = total ?: this.total
                }
            } else {
                // The parameter types are the two fields plus an int mask and a marker; set bits
                // in the mask tell the constructor which parameters to default.
                val localConstructor: Constructor<BetSettledOutput> = this.constructorRef ?:
                    BetSettledOutput::class.java.getDeclaredConstructor(List::class.java,
                       BetSettledOutputBetData::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
                localConstructor.newInstance(rows, other, mask, null).apply {
                    this.code = code ?: this.code
                    this.isSuccess = isSuccess ?: this.isSuccess
                    this.message = message ?: this.message
                    this.total = total ?: this.total
                }
            }
        }.invoke()
    }

    /**
     * Null input throws rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: BetSettledOutput?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        // All six keys are always written, including null rows or other.
        nullableMutableListOfBetSettledOutputDataAdapter.toJson(writer, value.rows)
        writer.name("other")
        nullableBetSettledOutputBetDataAdapter.toJson(writer, value.other)
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("success")
        booleanAdapter.toJson(writer, value.isSuccess)
        writer.name("msg")
        stringAdapter.toJson(writer, value.message)
        writer.name("total")
        intAdapter.toJson(writer, value.total)
        writer.endObject()
    }
}
