/*
 * Converts a chase number reply to and from ChaseNumberOutput, whose rows key holds a list of
 * ChaseData objects next to the success, msg and code fields. The constructor asks the given Moshi
 * for a list adapter and three scalar delegates. fromJson walks the object key by key and then
 * assigns only the keys it saw onto a freshly constructed instance. toJson writes the same four
 * keys back in table order, with list elements handled by the element adapter Moshi supplies.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput.ChaseData

class ChaseNumberOutputJsonAdapter(moshi: Moshi) : JsonAdapter<ChaseNumberOutput>() {
    /**
     * Index order must match the when branches in fromJson: rows is 0, success 1, msg 2 and code
     * 3.
     */
    private val options: JsonReader.Options
    private val nullableMutableListOfChaseDataAdapter: JsonAdapter<MutableList<ChaseData>?>
    private val nullableBooleanAdapter: JsonAdapter<Boolean?>
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableIntAdapter: JsonAdapter<Int?>
    /**
     * The capacity 39 equals the label's length: 21 for the prefix, 17 for the type name and 1 for
     * the parenthesis.
     */
    override fun toString(): String {
        val result = StringBuilder(39)
        result.append("GeneratedJsonAdapter(")
        result.append("ChaseNumberOutput")
        result.append(')')
        return result.toString()
    }

    init {
        val options = JsonReader.Options.of("rows", "success", "msg", "code")
        this.options = options
        // On the JVM, MutableList::class.java is java.util.List, so this describes
        // List<ChaseData>; Moshi answers with a collection adapter that delegates each element to
        // the ChaseData adapter from the same Moshi instance.
        val type = Types.newParameterizedType(MutableList::class.java, ChaseData::class.java)
        val nullableMutableListOfChaseDataAdapter = moshi.adapter<MutableList<ChaseData>?>(type, emptySet(), "rows")
        this.nullableMutableListOfChaseDataAdapter = nullableMutableListOfChaseDataAdapter
        val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "success")
        this.nullableBooleanAdapter = nullableBooleanAdapter
        val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "msg")
        this.nullableStringAdapter = nullableStringAdapter
        val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "code")
        this.nullableIntAdapter = nullableIntAdapter
    }

    override fun fromJson(reader: JsonReader): ChaseNumberOutput {
        val jsonReader: JsonReader = reader
        val instance: ChaseNumberOutput
        jsonReader.beginObject()
        var rows: MutableList<ChaseData>? = null
        var success: Boolean? = null
        var msg: String? = null
        var code: Int? = null
        // Flags record which keys were present so absent ones keep their defaults
        var rows_set: Boolean = false
        var success_set: Boolean = false
        var msg_set: Boolean = false
        var code_set: Boolean = false
        while (jsonReader.hasNext()) {
            when (jsonReader.selectName(this.options)) {
                -1 -> {
                    // An unlisted key is consumed and ignored, so the reader stays aligned on the
                    // next name.
                    jsonReader.skipName()
                    jsonReader.skipValue()
                }
                0 -> {
                    // A JSON null gives a null list and [] gives an empty one; both count as
                    // present and replace the constructor's value.
                    rows = this.nullableMutableListOfChaseDataAdapter.fromJson(jsonReader)
                    rows_set = true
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
        // Assignment waits until the whole object is read, so a failure midway returns no partly
        // filled instance.
        instance = ChaseNumberOutput()
        val result: ChaseNumberOutput = instance
        result.also { target ->
            if (rows_set) {
                target.rows = rows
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

    override fun toJson(writer: JsonWriter, value_: ChaseNumberOutput?) {
        val jsonWriter: JsonWriter = writer
        val value = value_
        // A null reply object cannot be written directly; places that may hold null need the
        // nullSafe() wrapper.
        if (value == null) {
            var message: String = "value_ was null! Wrap in .nullSafe() to write nullable values."
            throw NullPointerException(message)
        }
        jsonWriter.beginObject()
        // A null rows value goes through the list delegate, which on the standard path emits JSON
        // null rather than an empty array.
        jsonWriter.name("rows")
        this.nullableMutableListOfChaseDataAdapter.toJson(jsonWriter, value.rows)
        jsonWriter.name("success")
        this.nullableBooleanAdapter.toJson(jsonWriter, value.success)
        jsonWriter.name("msg")
        this.nullableStringAdapter.toJson(jsonWriter, value.msg)
        jsonWriter.name("code")
        this.nullableIntAdapter.toJson(jsonWriter, value.code)
        jsonWriter.endObject()
    }
}
