/*
 * Converts the JSON object of a captcha verify reply to and from a CaptchaVerifyOutput, mapping
 * the keys t, success, msg and code onto its mutable properties. The constructor fetches one
 * delegate adapter per value type from the given Moshi, and fromJson and toJson pass each key
 * through the delegate for its type. Reading creates the object first and then copies in only the
 * keys that were found. Writing always emits all four keys in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CaptchaVerifyOutputJsonAdapter(moshi: Moshi) : JsonAdapter<CaptchaVerifyOutput>() {
    /**
     * Key table for selectName: a name's position here is the branch number fromJson switches on,
     * so reordering it would send values to the wrong property.
     */
    private val options: JsonReader.Options
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableBooleanAdapter: JsonAdapter<Boolean?>
    private val nullableIntAdapter: JsonAdapter<Int?>
    /**
     * Returns a fixed label; the capacity 41 is its exact length, 21 characters of prefix plus 19
     * of type name plus 1 closing parenthesis.
     */
    override fun toString(): String {
        val result = StringBuilder(41)
        result.append("GeneratedJsonAdapter(")
        result.append("CaptchaVerifyOutput")
        result.append(')')
        return result.toString()
    }

    init {
        val options = JsonReader.Options.of("t", "success", "msg", "code")
        this.options = options
        // The String and boxed types give delegates that return null for a JSON null; the name
        // argument is what Moshi reports if no adapter is found, so one string delegate can serve
        // both t and msg.
        val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "t")
        this.nullableStringAdapter = nullableStringAdapter
        val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "success")
        this.nullableBooleanAdapter = nullableBooleanAdapter
        val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "code")
        this.nullableIntAdapter = nullableIntAdapter
    }

    override fun fromJson(reader: JsonReader): CaptchaVerifyOutput {
        val jsonReader: JsonReader = reader
        val instance: CaptchaVerifyOutput
        jsonReader.beginObject()
        var t: String? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null
        // Flags record which keys were present so absent ones keep their defaults
        var t_set: Boolean = false
        var success_set: Boolean = false
        var msg_set: Boolean = false
        var code_set: Boolean = false
        while (jsonReader.hasNext()) {
            when (jsonReader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are dropped name and value together, so extra server fields do
                    // not fail the read.
                    jsonReader.skipName()
                    jsonReader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    t = this.nullableStringAdapter.fromJson(jsonReader)
                    t_set = true
                }
                1 -> {
                    success = this.nullableBooleanAdapter.fromJson(jsonReader)
                    success_set = true
                }
                2 -> {
                    msg = this.nullableStringAdapter.fromJson(jsonReader)
                    msg_set = true
                }
                3 -> {
                    code = this.nullableIntAdapter.fromJson(jsonReader)
                    code_set = true
                }
            }
        }
        jsonReader.endObject()
        // Because the object comes from its no-argument constructor, an explicit null still
        // overwrites it: {"code":null} leaves code null, while {} keeps whatever the constructor
        // set.
        instance = CaptchaVerifyOutput()
        val result: CaptchaVerifyOutput = instance
        result.also { target ->
            if (t_set) {
                target.t = t
            }
            if (success_set) {
                target.success = success
            }
            if (msg_set) {
                target.msg = msg
            }
            if (code_set) {
                target.code = code
            }
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: CaptchaVerifyOutput?) {
        val jsonWriter: JsonWriter = writer
        val value = value_
        if (value == null) {
            var message: String = "value_ was null! Wrap in .nullSafe() to write nullable values."
            throw NullPointerException(message)
        }
        jsonWriter.beginObject()
        // Keys are named even for null values; whether a null actually appears in the output
        // depends on the writer's serializeNulls setting.
        jsonWriter.name("t")
        this.nullableStringAdapter.toJson(jsonWriter, value.t)
        jsonWriter.name("success")
        this.nullableBooleanAdapter.toJson(jsonWriter, value.success)
        jsonWriter.name("msg")
        this.nullableStringAdapter.toJson(jsonWriter, value.msg)
        jsonWriter.name("code")
        this.nullableIntAdapter.toJson(jsonWriter, value.code)
        jsonWriter.endObject()
    }
}
