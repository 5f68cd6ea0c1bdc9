/*
 * Converts between JSON objects and ResponseUserInviteListEntity with Moshi. The entity is built
 * with its no-argument constructor, and all five keys are optional. fromJson reads what it finds
 * into locals, each with a presence flag, then assigns only the flagged ones onto the new object.
 * toJson writes all five names in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.util.ArrayList

import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.common.UserInviteListEntity

class ResponseUserInviteListEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResponseUserInviteListEntity>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rows", "total",
            "success", "msg", "code")

    /**
     * Reads rows as an ArrayList, the same type the local variable and the assigned property use.
     */
    private val nullableArrayListOfUserInviteListEntityAdapter: JsonAdapter<ArrayList<UserInviteListEntity>?>
            = moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
            UserInviteListEntity::class.java), emptySet(), "rows")

    /**
     * Shared by total and code.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "total")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "msg")

    /**
     * Capacity 50 is the exact length: 21 prefix characters, 28 of the class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ResponseUserInviteListEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseUserInviteListEntity {
        var rows: ArrayList<UserInviteListEntity>? = null
        // Every property has a flag because every key is optional. An absent key leaves the
        // property at whatever the no-argument constructor set, while an explicit null overwrites
        // it.
        var rows_set = false
        var total: Int? = null
        var total_set = false
        var success: Boolean? = null
        var success_set = false
        var msg: String? = null
        var msg_set = false
        var code: Int? = null
        var code_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices follow the options order: 0 rows, 1 total, 2 success, 3 msg, 4 code. A key
            // seen twice keeps its last value.
            when (reader.selectName(options)) {
                0 -> {
                    rows = nullableArrayListOfUserInviteListEntityAdapter.fromJson(reader)
                    rows_set = true
                }
                1 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    total_set = true
                }
                2 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    success_set = true
                }
                3 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    msg_set = true
                }
                4 -> {
                    code = nullableIntAdapter.fromJson(reader)
                    code_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumes the unmatched name first, so that skipValue then discards
                    // the value that follows it.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // There are no required fields here, so an empty object {} yields a default instance
        // rather than an error.
        val result = ResponseUserInviteListEntity()
        if (rows_set) {
            result.rows = rows
        }
        if (total_set) {
            result.total = total
        }
        if (success_set) {
            result.success = success
        }
        if (msg_set) {
            result.msg = msg
        }
        if (code_set) {
            result.code = code
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: ResponseUserInviteListEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        nullableArrayListOfUserInviteListEntityAdapter.toJson(writer, value_.rows)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
