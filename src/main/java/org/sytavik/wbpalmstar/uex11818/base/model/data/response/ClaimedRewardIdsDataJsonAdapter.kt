/*
 * Converts between ClaimedRewardIdsData and JSON objects that hold successRewardIds and
 * failedRewardIds as arrays of longs. fromJson collects the two keys in any order, skips unknown
 * keys and builds the object. toJson always writes both keys and emits null for a null list.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ClaimedRewardIdsDataJsonAdapter(moshi: Moshi) : JsonAdapter<ClaimedRewardIdsData>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("successRewardIds", "failedRewardIds")

    /**
     * One list adapter serves both keys and accepts null, so a missing or null array leaves that
     * list null.
     */
    private val nullableListOfLongAdapter: JsonAdapter<List<Long>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                Long::class.javaObjectType
            ), emptySet(), "successRewardIds"
        )

    override fun fromJson(reader: JsonReader): ClaimedRewardIdsData {
        reader.beginObject()
        var successRewardIds: List<Long>? = null
        var failedRewardIds: List<Long>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> successRewardIds = nullableListOfLongAdapter.fromJson(reader)
                1 -> failedRewardIds = nullableListOfLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName passes over the key and skipValue passes
                    // over its whole value, even when the value is nested.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Neither field is required, so an empty object {} yields ClaimedRewardIdsData(null,
        // null).
        return ClaimedRewardIdsData(
            successRewardIds = successRewardIds,
            failedRewardIds = failedRewardIds
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: ClaimedRewardIdsData?
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("successRewardIds")
        nullableListOfLongAdapter.toJson(writer, value.successRewardIds)
        writer.name("failedRewardIds")
        nullableListOfLongAdapter.toJson(writer, value.failedRewardIds)
        writer.endObject()
    }

    override fun toString(): String {
        // 42 is the length of "GeneratedJsonAdapter(ClaimedRewardIdsData)": 21 + 20 + 1.
        return buildString(42) {
            append("GeneratedJsonAdapter(").append("ClaimedRewardIdsData").append(')')
        }
    }
}
