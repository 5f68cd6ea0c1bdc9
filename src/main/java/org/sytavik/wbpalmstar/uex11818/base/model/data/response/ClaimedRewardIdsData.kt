package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonClass

/**
 * 奖励领取成功和失败的ID列表
 * */
@JsonClass(generateAdapter = true)
data class ClaimedRewardIdsData(
    val successRewardIds: List<Long>?,
    val failedRewardIds: List<Long>?
)
