/*
 * Reward delivery status reply; @JsonClass makes Moshi use QuestStatusDataJsonAdapter for it.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestStatusData(
    val deliverStatus: Long?,
    val recordId: Long?,
    val rewardId: Long?,
    val status: Long?
)
