/*
 * Converts between JSON objects and ResponseUserInviteGameRebate with Moshi. Both constructor
 * parameters are optional, so fromJson records in a bit mask which of rows and total were seen. It
 * then either calls the constructor directly or calls the defaults constructor by reflection,
 * caching that constructor for later calls. success, msg and code are assigned after construction
 * only when their keys appeared, and toJson writes all five names in a fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ResponseUserInviteGameRebateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResponseUserInviteGameRebate>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rows", "total",
            "success", "msg", "code")

    private val nullableListOfGameRebateAdapter: JsonAdapter<List<GameRebate>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, GameRebate::class.java),
            emptySet(), "gameRebate")

    /**
     * Shared by total and code, since both read a nullable integer.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "total")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "msg")

    @Volatile
    private var constructorRef: Constructor<ResponseUserInviteGameRebate>? = null

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ResponseUserInviteGameRebate").append(')')
    }

    override fun fromJson(reader: JsonReader): ResponseUserInviteGameRebate {
        var gameRebate: List<GameRebate>? = null
        var total: Int? = null
        var success: Boolean? = null
        var success_set = false
        var msg: String? = null
        var msg_set = false
        var code: Int? = null
        var code_set = false
        // Starts with all bits set. Bit 0 is cleared when rows is read and bit 1 when total is
        // read, even if the value is null, and any bit still set tells the defaults constructor to
        // use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    gameRebate = nullableListOfGameRebateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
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
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both low bits are cleared. For example, if only total is present, -1
        // and 0xfffffffd gives 0xfffffffd; bit 0 is still set, so the reflective path runs and
        // gameRebate takes its default. Both defaults are null, so an absent key and an explicit
        // null yield the same object.
        val result = if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ResponseUserInviteGameRebate(
                    gameRebate = gameRebate,
            total = total
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ResponseUserInviteGameRebate> =
                  this.constructorRef ?:
                    ResponseUserInviteGameRebate::class.java.getDeclaredConstructor(List::class.java,
                    java.lang.Integer::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the defaults constructor's parameter list: the two values, then the
            // mask, then null for the marker slot.
            localConstructor.newInstance(
                    gameRebate,
            total,
            mask0,
            null
            )
        }
        // These flags still separate absent keys from explicit nulls for the properties set
        // outside the constructor.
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

    override fun toJson(writer: JsonWriter, value_: ResponseUserInviteGameRebate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        nullableListOfGameRebateAdapter.toJson(writer, value_.gameRebate)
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
