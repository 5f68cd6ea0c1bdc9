/*
 * Declares a BaseOutput response whose Moshi-generated adapter maps the JSON key "t" to the
 * non-null userInviteRebateEntity.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

@JsonClass(generateAdapter = true)
data class ResponseUserInviteRebateEntity(
    @Json(name = "t")
    val userInviteRebateEntity: UserInviteRebateEntity
) : BaseOutput()
