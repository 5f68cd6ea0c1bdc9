package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonClass

/**
 * A data object that represents the current jackpot.
 * @param turnNum A [String] value, indicating the turn number.
 * @param jackpot A [Double] value, indicating the current jackpot money.
 */
@JsonClass(generateAdapter = true)
data class CurrentJackpotData(
    // Read only
    val turnNum: String?,
    val jackpot: Double?,
)
