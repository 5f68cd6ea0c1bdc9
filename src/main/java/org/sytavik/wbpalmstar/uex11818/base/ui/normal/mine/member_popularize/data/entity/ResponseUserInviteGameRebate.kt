package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/**
 * 游戏+返利
 */
@JsonClass(generateAdapter = true)
data class ResponseUserInviteGameRebate(

    @Json(name = "rows")
    val gameRebate: List<GameRebate>? = null,

    val total: Int? = null

) : BaseOutput()
