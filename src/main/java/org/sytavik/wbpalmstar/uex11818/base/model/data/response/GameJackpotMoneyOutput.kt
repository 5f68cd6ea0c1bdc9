package org.sytavik.wbpalmstar.uex11818.base.model.data.response
import com.squareup.moshi.JsonClass

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/**
 * A data object that represents the jackpot money response.
 * @param t A [CurrentJackpotData] value, indicating the current jackpot.
 */
@JsonClass(generateAdapter = true)
data class GameJackpotMoneyOutput(
        // Read only
        val t: CurrentJackpotData?,

        ) : BaseResponseData()
