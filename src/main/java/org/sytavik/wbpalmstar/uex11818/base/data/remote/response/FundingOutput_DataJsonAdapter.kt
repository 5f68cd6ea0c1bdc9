/*
 * Reads and writes FundingOutput.Data, one entry of a funding record list, as a flat JSON object
 * of seventeen keys. Strings, Ints and Longs share one nullable adapter per type, and type uses
 * the adapter Moshi resolves for FundingDetailAdapter.Type. fromJson fills locals and per-key
 * flags in a single pass, then creates a Data with its no-argument constructor and assigns only
 * the keys that were present. type follows a stricter rule: an explicit null fails, and an absent
 * key keeps Data's own value. toJson always emits every key in the same fixed order.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.money.funding_detail.FundingDetailAdapter

class FundingOutput_DataJsonAdapter(moshi: Moshi) : JsonAdapter<FundingOutput.Data>() {
    /**
     * The position of each name is the branch number in fromJson, from 0 for orderNo to 16 for
     * reason. Inserting a name shifts every later index, so the when branches must shift with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orderNo",
        "userId", "userName", "tranType", "tranTypeName", "money", "addTime", "type",
        "prizeType", "prizeSpec", "prizeDesc", "createdAt", "getedAt", "auditedAt", "rewardStatus",
        "activityName", "reason")

    /**
     * This single String adapter serves all eleven text keys. The "orderNo" argument is only the
     * name passed along at lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "orderNo")

    /**
     * Unlike the others this adapter is declared non-null, so parsing treats a JSON null for type
     * as an error.
     */
    private val typeAdapter: JsonAdapter<FundingDetailAdapter.Type> =
        moshi.adapter(FundingDetailAdapter.Type::class.java, emptySet(), "type")

    /**
     * This one adapter is shared by prizeType and rewardStatus.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "prizeType")

    /**
     * This adapter is shared by createdAt, getedAt and auditedAt. These are read as JSON numbers
     * that must fit a Long, not as strings.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "createdAt")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("FundingOutput.Data").append(')')
    }

    override fun fromJson(reader: JsonReader): FundingOutput.Data {
        var orderNo: String? = null
        var userId: String? = null
        var userName: String? = null
        var tranType: String? = null
        var tranTypeName: String? = null
        var money: String? = null
        var addTime: String? = null
        var type: FundingDetailAdapter.Type? = null
        var prizeType: Int? = null
        var prizeSpec: String? = null
        var prizeDesc: String? = null
        var createdAt: Long? = null
        var getedAt: Long? = null
        var auditedAt: Long? = null
        var rewardStatus: Int? = null
        var activityName: String? = null
        var reason: String? = null
        // type has no flag because it cannot legitimately be null. A non-null local already proves
        // its key was present.
        var orderNo_set = false
        var userId_set = false
        var userName_set = false
        var tranType_set = false
        var tranTypeName_set = false
        var money_set = false
        var addTime_set = false
        var prizeType_set = false
        var prizeSpec_set = false
        var prizeDesc_set = false
        var createdAt_set = false
        var getedAt_set = false
        var auditedAt_set = false
        var rewardStatus_set = false
        var activityName_set = false
        var reason_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values, including nested objects or arrays, are
                    // skipped. Newer server fields are therefore ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    orderNo = nullableStringAdapter.fromJson(reader)
                    orderNo_set = true
                }
                1 -> {
                    userId = nullableStringAdapter.fromJson(reader)
                    userId_set = true
                }
                2 -> {
                    userName = nullableStringAdapter.fromJson(reader)
                    userName_set = true
                }
                3 -> {
                    tranType = nullableStringAdapter.fromJson(reader)
                    tranType_set = true
                }
                4 -> {
                    tranTypeName = nullableStringAdapter.fromJson(reader)
                    tranTypeName_set = true
                }
                5 -> {
                    money = nullableStringAdapter.fromJson(reader)
                    money_set = true
                }
                6 -> {
                    addTime = nullableStringAdapter.fromJson(reader)
                    addTime_set = true
                }
                7 -> {
                    // A JSON null here throws a JsonDataException naming type and the current
                    // path, which aborts parsing of the whole Data object.
                    type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                        reader)
                }
                8 -> {
                    prizeType = nullableIntAdapter.fromJson(reader)
                    prizeType_set = true
                }
                9 -> {
                    prizeSpec = nullableStringAdapter.fromJson(reader)
                    prizeSpec_set = true
                }
                10 -> {
                    prizeDesc = nullableStringAdapter.fromJson(reader)
                    prizeDesc_set = true
                }
                11 -> {
                    // A timestamp sent as a quoted numeric string can still be read, because
                    // Moshi's JsonReader.nextLong accepts it. A fractional or non-numeric value
                    // throws.
                    createdAt = nullableLongAdapter.fromJson(reader)
                    createdAt_set = true
                }
                12 -> {
                    getedAt = nullableLongAdapter.fromJson(reader)
                    getedAt_set = true
                }
                13 -> {
                    auditedAt = nullableLongAdapter.fromJson(reader)
                    auditedAt_set = true
                }
                14 -> {
                    rewardStatus = nullableIntAdapter.fromJson(reader)
                    rewardStatus_set = true
                }
                15 -> {
                    activityName = nullableStringAdapter.fromJson(reader)
                    activityName_set = true
                }
                16 -> {
                    reason = nullableStringAdapter.fromJson(reader)
                    reason_set = true
                }
            }
        }
        reader.endObject()
        // Fields are applied only when their flag is set. For example, {"money":null} sets money
        // to null but leaves orderNo at Data's initial value.
        return FundingOutput.Data().also { data_ ->
            if(orderNo_set) data_.orderNo = orderNo
            if(userId_set) data_.userId = userId
            if(userName_set) data_.userName = userName
            if(tranType_set) data_.tranType = tranType
            if(tranTypeName_set) data_.tranTypeName = tranTypeName
            if(money_set) data_.money = money
            if(addTime_set) data_.addTime = addTime
            // If type was absent the local is still null, so the elvis keeps the value Data
            // assigned itself.
            data_.type = type ?: data_.type
            if(prizeType_set) data_.prizeType = prizeType
            if(prizeSpec_set) data_.prizeSpec = prizeSpec
            if(prizeDesc_set) data_.prizeDesc = prizeDesc
            if(createdAt_set) data_.createdAt = createdAt
            if(getedAt_set) data_.getedAt = getedAt
            if(auditedAt_set) data_.auditedAt = auditedAt
            if(rewardStatus_set) data_.rewardStatus = rewardStatus
            if(activityName_set) data_.activityName = activityName
            if(reason_set) data_.reason = reason
        }
    }

    override fun toJson(writer: JsonWriter, value_: FundingOutput.Data?) {
        // This adapter only handles a non-null Data; a nullable value needs the nullSafe()
        // wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Output keys follow the same order as options. Null fields are left to the nullable
        // adapters and the writer's serializeNulls setting.
        writer.name("orderNo")
        nullableStringAdapter.toJson(writer, value_.orderNo)
        writer.name("userId")
        nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("userName")
        nullableStringAdapter.toJson(writer, value_.userName)
        writer.name("tranType")
        nullableStringAdapter.toJson(writer, value_.tranType)
        writer.name("tranTypeName")
        nullableStringAdapter.toJson(writer, value_.tranTypeName)
        writer.name("money")
        nullableStringAdapter.toJson(writer, value_.money)
        writer.name("addTime")
        nullableStringAdapter.toJson(writer, value_.addTime)
        writer.name("type")
        // type goes through the non-null adapter, unlike every other field.
        typeAdapter.toJson(writer, value_.type)
        writer.name("prizeType")
        nullableIntAdapter.toJson(writer, value_.prizeType)
        writer.name("prizeSpec")
        nullableStringAdapter.toJson(writer, value_.prizeSpec)
        writer.name("prizeDesc")
        nullableStringAdapter.toJson(writer, value_.prizeDesc)
        writer.name("createdAt")
        nullableLongAdapter.toJson(writer, value_.createdAt)
        writer.name("getedAt")
        nullableLongAdapter.toJson(writer, value_.getedAt)
        writer.name("auditedAt")
        nullableLongAdapter.toJson(writer, value_.auditedAt)
        writer.name("rewardStatus")
        nullableIntAdapter.toJson(writer, value_.rewardStatus)
        writer.name("activityName")
        nullableStringAdapter.toJson(writer, value_.activityName)
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }
}
