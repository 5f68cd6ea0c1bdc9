package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonClass

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/**
 * A data object that represents the response of the joined quest.
 * @param t A [QuestStatusData] value, indicating the response of the joined quest.
 * @see BaseResponseData
 */
@JsonClass(generateAdapter = true)
data class JoinQuestData(
    // Read only
    val t: QuestStatusData?,
) : BaseResponseData()
