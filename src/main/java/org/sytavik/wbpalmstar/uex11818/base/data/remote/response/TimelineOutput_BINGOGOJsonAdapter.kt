/*
 * Builds TimelineOutput.BINGOGO from a JSON object with amount, firmCode and prizeName, and writes
 * it back out. Instead of per-key flags it keeps one bit mask of missing keys. When all three keys
 * were present it calls the three-argument constructor directly. Otherwise it calls Kotlin's
 * synthetic default-argument constructor through reflection, so absent parameters take their
 * declared defaults.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TimelineOutput_BINGOGOJsonAdapter(
        moshi: Moshi
) : JsonAdapter<TimelineOutput.BINGOGO>() {
    private val options: JsonReader.Options = JsonReader.Options.of("amount", "firmCode", "prizeName")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "amount")

    @Volatile
    private var constructorRef: Constructor<TimelineOutput.BINGOGO>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"TimelineOutput.BINGOGO"})"
    }

    override fun fromJson(reader: JsonReader): TimelineOutput.BINGOGO {
        var amount = null as String?
        var firmCode = null as String?
        var prizeName = null as String?
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    amount = this.nullableStringAdapter.fromJson(reader)
                    // mask0 starts at -1, with all bits set; each key read clears its own bit
                    // (amount 1, firmCode 2, prizeName 4).
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    firmCode = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    prizeName = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared, meaning all three keys were seen.
        if (mask0 == -8) {
            return TimelineOutput.BINGOGO(amount, firmCode, prizeName)
        } else {
            var constructor = this.constructorRef
            if (constructor == null) {
                constructor = TimelineOutput.BINGOGO::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructor
            }

            // The bits still set tell the constructor which arguments to replace with their
            // defaults. For example, if only amount is present, -1 and ~1 gives -2, so firmCode
            // and prizeName use their defaults. The trailing null fills the marker parameter.
            return constructor!!.newInstance(amount, firmCode, prizeName, mask0, null)
        }
    }

    /**
     * Null throws; otherwise all three keys are written, with null values subject to the writer's
     * settings.
     */
    override fun toJson(writer: JsonWriter, value_: TimelineOutput.BINGOGO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("amount")
            this.nullableStringAdapter.toJson(writer, value_.amount)
            writer.name("firmCode")
            this.nullableStringAdapter.toJson(writer, value_.firmCode)
            writer.name("prizeName")
            this.nullableStringAdapter.toJson(writer, value_.prizeName)
            writer.endObject()
        }
    }
}
