/*
 * Holds the user's invite links as the server returns them, read through a Moshi-generated
 * adapter.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.common.UserInviteListEntity

/** The user's invite links. */
@JsonClass(generateAdapter = true)
class ResponseUserInviteListEntity : BaseOutput() {
    /**
     * This stays null if the reply has no rows.
     */
    var rows: ArrayList<UserInviteListEntity>? = null
    var total: Int? = null
}
