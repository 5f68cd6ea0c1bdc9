/*
 * Converts between JSON objects and ResponseUserInviteGameCateEntity using Moshi. fromJson matches
 * each key against a fixed name table and hands the value to a per-type adapter, each created once
 * at construction. It then builds the entity from the two required values and assigns the three
 * optional ones afterwards. toJson writes the same five names back in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ResponseUserInviteGameCateEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResponseUserInviteGameCateEntity>() {
    /**
     * Key order defines the indices selectName returns: 0 rows, 1 total, 2 success, 3 msg, 4 code.
     * The when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("rows", "total",
            "success", "msg", "code")

    private val listOfInviteGameCateAdapter: JsonAdapter<List<InviteGameCate>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, InviteGameCate::class.java),
            emptySet(), "inviteGameCateList")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "total")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "msg")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "code")

    /**
     * Capacity 54 is the exact result length: 21 characters of prefix, 32 of the class name and 1
     * closing parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("ResponseUserInviteGameCateEntity").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseUserInviteGameCateEntity {
        var inviteGameCateList: List<InviteGameCate>? = null
        var total: Int? = null
        var success: Boolean? = null
        // Each _set flag tells a key that was absent apart from one sent as null, so an absent key
        // leaves the property as the constructor made it.
        var success_set = false
        var msg: String? = null
        var msg_set = false
        var code: Int? = null
        var code_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for rows or total fails at once, and a repeated key simply
                // overwrites the earlier value.
                0 -> inviteGameCateList = listOfInviteGameCateAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("inviteGameCateList", "rows", reader)
                1 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total",
                        "total", reader)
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
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching here without rows or total throws missingProperty; for example {"rows":[]}
        // alone fails on total.
        val result = ResponseUserInviteGameCateEntity(
                inviteGameCateList = inviteGameCateList ?:
                    throw Util.missingProperty("inviteGameCateList", "rows", reader),
                total = total ?: throw Util.missingProperty("total", "total", reader)
        )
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

    override fun toJson(writer: JsonWriter, value_: ResponseUserInviteGameCateEntity?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five names are always written, even when success, msg or code is null.
        writer.beginObject()
        writer.name("rows")
        listOfInviteGameCateAdapter.toJson(writer, value_.inviteGameCateList)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.endObject()
    }
}
