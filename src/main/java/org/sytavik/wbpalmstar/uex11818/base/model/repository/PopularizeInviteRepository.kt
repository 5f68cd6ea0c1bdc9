package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.InviteService
import org.json.JSONObject
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserInvitePageEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserInviteSaveEntity

/** The agent's invite codes and the rebates they and the lower members get (InviteService). */
class PopularizeInviteRepository(private val inviteService: InviteService) {

    suspend fun gameCate() = inviteService.getInviteGameCate(JSONObject()).inviteGameCateList

    suspend fun gameRebate(agentId: Int) =
        inviteService.getInviteGameRebate(JSONObject().put("agentId", agentId)).gameRebate.orEmpty()

    suspend fun list(request: RequestUserInvitePageEntity) =
        inviteService.getInviteList(JSONObject().put("page", request.page).put("pageSize", request.pageSize))

    /** The user's own rebate, as text. */
    suspend fun rebate() = inviteService.getInviteUserRebate(JSONObject()).userInviteRebateEntity.rebate?.toString().orEmpty()

    /** The rebate the user's lower members get, as text. */
    suspend fun lowerRebate() =
        inviteService.getInviteUserRebate(JSONObject().put("lower", 1)).userInviteRebateEntity.rebate?.toString().orEmpty()

    /** One lower member's type and rebates. */
    suspend fun memberRebate(userId: String) = inviteService.getMemberRebate(JSONObject().put("userId", userId))

    suspend fun save(request: RequestUserInviteSaveEntity) = inviteService.saveInvite(request)
}
