/*
 * Converts QuestStatusData to and from JSON by hand with Moshi's streaming reader and writer.
 * fromJson matches each name against options and reads every field through one shared nullable
 * Long adapter. toJson writes the four fields in that same order, and any field may be absent or
 * null.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class QuestStatusDataJsonAdapter(moshi: Moshi) : JsonAdapter<QuestStatusData>() {
    /**
     * Index order must line up with the 0..3 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("deliverStatus", "recordId", "rewardId", "status")

    /**
     * The boxed Long type lets a JSON null decode to null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "deliverStatus")

    override fun fromJson(reader: JsonReader): QuestStatusData {
        // Fields missing from the JSON stay null in the result.
        var deliverStatus: Long? = null
        var recordId: Long? = null
        var rewardId: Long? = null
        var status: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> deliverStatus = nullableLongAdapter.fromJson(reader)
                1 -> recordId = nullableLongAdapter.fromJson(reader)
                2 -> rewardId = nullableLongAdapter.fromJson(reader)
                3 -> status = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return QuestStatusData(deliverStatus, recordId, rewardId, status)
    }

    override fun toJson(writer: JsonWriter, value: QuestStatusData?) {
        if (value == null) {
            // Null input throws here; callers needing nulls must wrap the adapter in nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("deliverStatus")
        nullableLongAdapter.toJson(writer, value.deliverStatus)
        writer.name("recordId")
        nullableLongAdapter.toJson(writer, value.recordId)
        writer.name("rewardId")
        nullableLongAdapter.toJson(writer, value.rewardId)
        writer.name("status")
        nullableLongAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"QuestStatusData"})"
    }
}
