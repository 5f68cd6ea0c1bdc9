/*
 * Declares the invite and rebate endpoints as Retrofit suspend calls, each a POST with a request
 * body whose reply is parsed into the declared type. Most calls take a JSONObject body, so the
 * caller supplies the field names itself; only the save call takes a typed entity.
 */
package app.api

import org.json.JSONObject
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserInviteSaveEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserInviteGameCateEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserInviteGameRebate
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserInviteListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserInviteRebateEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserMemberRebateEntity
import retrofit2.http.Body
import retrofit2.http.POST

interface InviteService {

    @POST("/api/front/user/invite/getGameCate")
    suspend fun getInviteGameCate(@Body body: JSONObject): ResponseUserInviteGameCateEntity

    /**
     * Same path as getMemberRebate; the two differ only in the type the reply is parsed into, so
     * the caller picks whichever shape it needs.
     */
    @POST("/api/front/user/invite/getUserRebate/sub")
    suspend fun getInviteUserRebate(@Body body: JSONObject): ResponseUserInviteRebateEntity

    @POST("/api/front/user/invite/getUserRebate/sub")
    suspend fun getMemberRebate(@Body body: JSONObject): ResponseUserMemberRebateEntity

    @POST("/api/front/user/invite/list")
    suspend fun getInviteList(@Body body: JSONObject): ResponseUserInviteListEntity

    /**
     * Declared to return Any, so the caller gets the parsed reply with no fixed type and must
     * check it before use.
     */
    @POST("/api/front/user/invite/save/sub")
    suspend fun saveInvite(@Body body: RequestUserInviteSaveEntity): Any

    @POST("/api/front/user/invite/getGameRebate")
    suspend fun getInviteGameRebate(@Body body: JSONObject): ResponseUserInviteGameRebate
}
