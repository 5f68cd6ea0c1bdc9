package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** Which rewards a claim-all delivered and which failed ("t"). */
@JsonClass(generateAdapter = true)
data class ClaimAllTaskRewardData(
    val t: ClaimedRewardIdsData? = null
) : BaseResponseData()
