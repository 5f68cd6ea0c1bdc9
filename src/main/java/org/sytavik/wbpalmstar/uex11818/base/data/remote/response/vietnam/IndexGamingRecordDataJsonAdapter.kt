/*
 * Converts IndexGamingRecordData to and from JSON, mapping key t to the record map and the keys
 * code, success, msg and total to the code, isSuccess, message and total properties inherited from
 * BaseResponseData. Only the map is a constructor argument, so fromJson collects all five values
 * first and sets the other four on the new object afterwards. Unlike the nullable adapters beside
 * it, a JSON null for any of those four keys is rejected, while a missing key leaves the inherited
 * value in place.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class IndexGamingRecordDataJsonAdapter(moshi: Moshi) : JsonAdapter<IndexGamingRecordData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("t", "code", "success", "msg", "total")
    private val nullableMapOfStringGamingRecordDataAdapter: JsonAdapter<Map<String, GamingRecordData>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            GamingRecordData::class.java), emptySet(), "gamingRecordMap")
    /**
     * Shared by the code and total keys; it yields a non-null Int, so a JSON null there is caught
     * by the elvis checks in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isSuccess")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String = "GeneratedJsonAdapter(${"IndexGamingRecordData"})"

    override fun fromJson(reader: JsonReader): IndexGamingRecordData {
        var gamingRecordMap: Map<String, GamingRecordData>? = null
        var code: Int? = null
        var isSuccess: Boolean? = null
        var msg: String? = null
        // A local that is still null after the loop means the key was absent; these are nullable
        // only to record that.
        var total: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    gamingRecordMap = nullableMapOfStringGamingRecordDataAdapter.fromJson(reader)
                }
                1 -> {
                    // Util.unexpectedNull builds an exception naming both the property and the
                    // JSON key, so {"code": null} reports code/code and {"success": null} reports
                    // isSuccess/success.
                    code = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("code", "code", reader)
                }
                2 -> {
                    isSuccess = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isSuccess", "success", reader)
                }
                3 -> {
                    msg = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("message", "msg", reader)
                }
                4 -> {
                    total = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("total", "total", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = IndexGamingRecordData(
                gamingRecordMap = gamingRecordMap
        ).apply {
            // The explicit this. is needed because the locals code, isSuccess and total shadow the
            // receiver's properties inside apply; message needs none since its local is named msg.
            // Example: {"t":{},"code":200} sets code to 200 and keeps isSuccess, message and total
            // as the new object had them.
            this.code = code ?: this.code
            this.isSuccess = isSuccess ?: this.isSuccess
            message = msg ?: this.message
            this.total = total ?: this.total
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value_: IndexGamingRecordData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All five keys are written on every call under the same names fromJson reads.
        writer.name("t")
        nullableMapOfStringGamingRecordDataAdapter.toJson(writer, value_.gamingRecordMap)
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
}
