package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.Json
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.UserMemberRebateEntity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** Reply of a lower member's rebates: t holds the member type and the rebate per game category. */
class ResponseUserMemberRebateEntity : BaseOutput() {
    @Json(name = "t")
    var userMemberRebateEntity: UserMemberRebateEntity? = null
}
