/*
 * Converts a ChaseSelectData, the per-turn chase selection with flags, multiplier, turn number,
 * remark, bet amount and profit figures, to and from a JSON object. The constructor gets five
 * delegates from the given Moshi; one of them is a primitive boolean adapter used only for
 * moreInfoOpen, the single property that may not be null. fromJson reads every key into locals,
 * tracking presence with flags for the nullable ones. For moreInfoOpen, a non-null local serves as
 * its presence marker. It then fills a default-constructed instance. toJson writes all eight keys
 * in key-table order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput.ChaseSelectData

class ChaseNumberOutput_ChaseSelectDataJsonAdapter(moshi: Moshi) : JsonAdapter<ChaseSelectData>() {
    /**
     * Branch numbers in fromJson follow this order, isSelect at 0 through profit_range at 7, so
     * the two must change together.
     */
    private val options: JsonReader.Options
    private val nullableBooleanAdapter: JsonAdapter<Boolean?>
    private val nullableLongAdapter: JsonAdapter<Long?>
    private val nullableStringAdapter: JsonAdapter<String?>
    /**
     * Adapter for the primitive boolean type, which has no null form.
     */
    private val booleanAdapter: JsonAdapter<Boolean>
    private val nullableDoubleAdapter: JsonAdapter<Double?>
    /**
     * Capacity 55 matches the label exactly: a 21-character prefix, 33 for
     * "ChaseNumberOutput.ChaseSelectData" and a closing parenthesis.
     */
    override fun toString(): String {
        val result = StringBuilder(55)
        result.append("GeneratedJsonAdapter(")
        result.append("ChaseNumberOutput.ChaseSelectData")
        result.append(')')
        return result.toString()
    }

    init {
        val options = JsonReader.Options.of(
            "isSelect",
            "multiple",
            "turnNum",
            "remark",
            "betAmount",
            "moreInfoOpen",
            "profit",
            "profit_range"
        )
        this.options = options
        val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "isSelect")
        this.nullableBooleanAdapter = nullableBooleanAdapter
        // One Long delegate is shared by multiple, betAmount and profit, so all three accept JSON
        // null and whole numbers.
        val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "multiple")
        this.nullableLongAdapter = nullableLongAdapter
        val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "turnNum")
        this.nullableStringAdapter = nullableStringAdapter
        // The primitive class of Kotlin Boolean always exists, so the !! cannot fail here.
        val boolean = Boolean::class.javaPrimitiveType!!
        val booleanAdapter = moshi.adapter<Boolean>(boolean, emptySet(), "moreInfoOpen")
        this.booleanAdapter = booleanAdapter
        // profit_range is read as a boxed Double, so fractional values such as 0.25 are kept,
        // unlike profit, which goes through the Long delegate.
        val nullableDoubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "profit_range")
        this.nullableDoubleAdapter = nullableDoubleAdapter
    }

    override fun fromJson(reader: JsonReader): ChaseSelectData {
        val jsonReader: JsonReader = reader
        val instance: ChaseSelectData
        jsonReader.beginObject()
        var isSelect: Boolean? = null
        var multiple: Long? = null
        var turnNum: String? = null
        var remark: String? = null
        var betAmount: Long? = null
        // No presence flag is kept for moreInfoOpen: it can only be read as a non-null value, so a
        // null local already means the key was absent.
        var moreInfoOpen: Boolean? = null
        var profit: Long? = null
        var profit_range: Double? = null
        // Flags record which keys were present so absent ones keep their defaults
        var isSelect_set: Boolean = false
        var multiple_set: Boolean = false
        var turnNum_set: Boolean = false
        var remark_set: Boolean = false
        var betAmount_set: Boolean = false
        var profit_set: Boolean = false
        var profit_range_set: Boolean = false
        while (jsonReader.hasNext()) {
            when (jsonReader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are consumed together with their values and do not fail the
                    // read.
                    jsonReader.skipName()
                    jsonReader.skipValue()
                }
                0 -> {
                    isSelect = this.nullableBooleanAdapter.fromJson(jsonReader)
                    isSelect_set = true
                }
                1 -> {
                    multiple = this.nullableLongAdapter.fromJson(jsonReader)
                    multiple_set = true
                }
                2 -> {
                    turnNum = this.nullableStringAdapter.fromJson(jsonReader)
                    turnNum_set = true
                }
                3 -> {
                    remark = this.nullableStringAdapter.fromJson(jsonReader)
                    remark_set = true
                }
                4 -> {
                    betAmount = this.nullableLongAdapter.fromJson(jsonReader)
                    betAmount_set = true
                }
                5 -> {
                    // moreInfoOpen is non-nullable, so an explicit JSON null is rejected
                    moreInfoOpen = this.booleanAdapter.fromJson(jsonReader)
                    // If the delegate ever returns null, the read stops here instead of storing
                    // null into a non-null property.
                    val readValue: Boolean? = moreInfoOpen
                    if (readValue == null) {
                        val arg = "moreInfoOpen"
                        // Builds a JsonDataException naming the property, the JSON key and the
                        // reader's current path.
                        val exc: JsonDataException = Util.unexpectedNull(arg, arg, jsonReader)
                        throw exc
                    }
                }
                6 -> {
                    profit = this.nullableLongAdapter.fromJson(jsonReader)
                    profit_set = true
                }
                7 -> {
                    profit_range = this.nullableDoubleAdapter.fromJson(jsonReader)
                    profit_range_set = true
                }
            }
        }
        jsonReader.endObject()
        // Built only after the closing brace is read, so any exception above leaves no partly
        // filled object.
        instance = ChaseSelectData()
        val chaseSelectData: ChaseSelectData = instance
        chaseSelectData.also { target ->
            if (isSelect_set) {
                target.isSelect = isSelect
            }
            if (multiple_set) {
                target.multiple = multiple
            }
            if (turnNum_set) {
                target.turnNum = turnNum
            }
            if (remark_set) {
                target.remark = remark
            }
            if (betAmount_set) {
                target.betAmount = betAmount
            }
            // When the key was absent, the local is still null and the instance keeps its
            // constructed value; {"moreInfoOpen":true} sets true, while {} leaves the default in
            // place.
            val moreInfoOpenValue: Boolean = moreInfoOpen ?: target.moreInfoOpen
            target.moreInfoOpen = moreInfoOpenValue
            if (profit_set) {
                target.profit = profit
            }
            if (profit_range_set) {
                target.profit_range = profit_range
            }
        }
        return chaseSelectData
    }

    override fun toJson(writer: JsonWriter, value_: ChaseSelectData?) {
        val jsonWriter: JsonWriter = writer
        val value = value_
        // A null ChaseSelectData is rejected; callers that may pass null need the nullSafe() form
        // of this adapter.
        if (value == null) {
            var message: String = "value_ was null! Wrap in .nullSafe() to write nullable values."
            throw NullPointerException(message)
        }
        jsonWriter.beginObject()
        jsonWriter.name("isSelect")
        this.nullableBooleanAdapter.toJson(jsonWriter, value.isSelect)
        jsonWriter.name("multiple")
        this.nullableLongAdapter.toJson(jsonWriter, value.multiple)
        jsonWriter.name("turnNum")
        this.nullableStringAdapter.toJson(jsonWriter, value.turnNum)
        jsonWriter.name("remark")
        this.nullableStringAdapter.toJson(jsonWriter, value.remark)
        jsonWriter.name("betAmount")
        this.nullableLongAdapter.toJson(jsonWriter, value.betAmount)
        jsonWriter.name("moreInfoOpen")
        // Written through the primitive adapter; the property is non-null, so this key always
        // carries a true or false value.
        this.booleanAdapter.toJson(jsonWriter, value.moreInfoOpen)
        jsonWriter.name("profit")
        this.nullableLongAdapter.toJson(jsonWriter, value.profit)
        jsonWriter.name("profit_range")
        // The other keys may carry null values, and whether they appear in the output depends on
        // the writer's serializeNulls setting.
        this.nullableDoubleAdapter.toJson(jsonWriter, value.profit_range)
        jsonWriter.endObject()
    }
}
