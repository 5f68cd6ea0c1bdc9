/*
 * Converts CommissionLevelEntity to and from a JSON object with four optional string keys, using
 * Moshi's streaming reader and writer. fromJson records in a bit mask which keys appeared. It then
 * calls either the plain constructor or a defaults constructor found by reflection, which it
 * caches for later calls. toJson always writes all four keys in a fixed order.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.agent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CommissionLevelEntityJsonAdapter(
        moshi: Moshi
) : JsonAdapter<CommissionLevelEntity>() {

    /**
     * Each index matches a when branch in fromJson and bits 0 to 3 of mask0, so reordering these
     * names changes which property each key fills.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("name", "betAmount", "commRate", "betAmountReward")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<CommissionLevelEntity>? = null

    override fun fromJson(reader: JsonReader): CommissionLevelEntity {
        reader.beginObject()
        var name: String? = null
        var betAmount: String? = null
        var commRate: String? = null
        var betAmountReward: String? = null
        // Starts with every bit set; a bit still set at the end marks a property whose key never
        // appeared.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed along with their values, so extra keys do not fail
                    // the decode.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here still clears the bit, so the property gets null rather than
                    // its default.
                    name = nullableStringAdapter.fromJson(reader)
                    // Unset the bit
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    betAmount = nullableStringAdapter.fromJson(reader)
                    // Unset the bit
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    commRate = nullableStringAdapter.fromJson(reader)
                    // Unset the bit
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    betAmountReward = nullableStringAdapter.fromJson(reader)
                    // Unset the bit
                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // Example: a body with only "name" and "commRate" clears bits 0 and 2, leaving 0xfffffffa.
        // That takes the reflective branch, and betAmount and betAmountReward keep their declared
        // defaults.
        return if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CommissionLevelEntity(
                    name = name,
                    betAmount = betAmount,
                    commRate = commRate,
                    betAmountReward = betAmountReward
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<CommissionLevelEntity> = this.constructorRef ?:
            CommissionLevelEntity::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The set bits tell the defaults constructor which arguments to ignore in favour of
            // defaults; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                    name, betAmount, commRate, betAmountReward, mask0, /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CommissionLevelEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        
        writer.name("betAmount")
        nullableStringAdapter.toJson(writer, value_.betAmount)
        
        writer.name("commRate")
        nullableStringAdapter.toJson(writer, value_.commRate)
        
        writer.name("betAmountReward")
        nullableStringAdapter.toJson(writer, value_.betAmountReward)
        
        writer.endObject()
    }

    /**
     * Capacity 43 is the exact result length: 21 prefix characters, 21 for the class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("CommissionLevelEntity")
                .append(')')
    }
}
