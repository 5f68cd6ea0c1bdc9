/*
 * Converts between ClaimAllTaskRewardData and JSON objects with the keys t, code, success, msg and
 * total. fromJson reads the keys in any order into local variables and passes the nested t object
 * to Moshi's ClaimedRewardIdsData adapter. It then builds the result from t alone and copies over
 * only the fields that appeared in the JSON. toJson writes all five keys back in a fixed order.
 * The int adapter serves both code and total.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClaimAllTaskRewardDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ClaimAllTaskRewardData>() {

    /**
     * selectName returns the position of a matched key in this list, so when branches 0 to 4 must
     * keep this order; any other key yields -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("t", "code", "success", "msg", "total")

    /**
     * Only this adapter accepts null, so t ends up null both when the key is missing and when its
     * value is JSON null.
     */
    private val nullableClaimedRewardIdsDataAdapter: JsonAdapter<ClaimedRewardIdsData?> =
        moshi.adapter(
            ClaimedRewardIdsData::class.java,
            emptySet(),
            "t"
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType, emptySet(),
            "code"
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType, emptySet(),
            "isSuccess"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java, emptySet(),
            "message"
        )

    override fun fromJson(reader: JsonReader): ClaimAllTaskRewardData {
        reader.beginObject()
        var t: ClaimedRewardIdsData? = null
        var code: Int? = null
        var success: Boolean? = null
        var message: String? = null
        var total: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> t = nullableClaimedRewardIdsDataAdapter.fromJson(reader)
                // An explicit JSON null for code, success, msg or total throws a JsonDataException
                // that names the property and the JSON key, instead of keeping a default.
                1 -> code = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "code",
                        "code",
                        reader
                    )
                2 -> success = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "isSuccess",
                        "success",
                        reader
                    )
                3 -> message = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "message",
                        "msg",
                        reader
                    )
                4 -> total = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "total",
                        "total",
                        reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ClaimAllTaskRewardData(
            t = t
        ).apply {
            // A key that is missing from the JSON leaves its local null, so the value set by the
            // ClaimAllTaskRewardData constructor stays; for example, {"code":0} replaces only
            // code.
            this.code = code ?: this.code
            this.isSuccess = success ?: this.isSuccess
            this.message = message ?: this.message
            this.total = total ?: this.total
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ClaimAllTaskRewardData?
    ) {
        // Writing a null value throws, so callers must wrap this adapter with nullSafe() to emit
        // JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        nullableClaimedRewardIdsDataAdapter.toJson(writer, value.t)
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

    override fun toString(): String {
        // The capacity 44 is the length of "GeneratedJsonAdapter(ClaimAllTaskRewardData)": 21 + 22
        // + 1.
        return buildString(44) {
            append("GeneratedJsonAdapter(").append("ClaimAllTaskRewardData")
                .append(')')
        }
    }
}
