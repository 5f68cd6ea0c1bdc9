package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserNoticeBatchInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.DiscoverOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PushMsgListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserNoticeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserNoticeReadOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserNoticeUnreadOutput
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 用户中心接口：公告/消息、发现、用户状态、推送。
 */
interface UserNoticeService {

    /** 发现计数：GET /api/front/user/discoverCount?loginSrc= */
    @GET("/api/front/user/discoverCount")
    suspend fun getDiscoverCount(@Query("loginSrc") loginSrc: Int): DiscoverOutput

    /** 公告/消息列表：POST /api/front/user/notice/list */
    @POST("/api/front/user/notice/list")
    suspend fun getNoticeList(@Body params: Map<String, Int>): UserNoticeOutput

    /** 标记已读：POST /api/front/user/notice/readed */
    @POST("/api/front/user/notice/readed")
    suspend fun markNoticesRead(@Body params: Map<String, String>): UserNoticeReadOutput

    /** 批量标记已读：POST /api/front/user/notice/batchRead */
    @POST("/api/front/user/notice/batchRead")
    suspend fun batchMarkRead(@Body input: UserNoticeBatchInput): UserNoticeReadOutput

    /** 公告/消息批量删除：POST /api/front/user/notice/batchDelete */
    @POST("/api/front/user/notice/batchDelete")
    suspend fun batchDeleteNotices(@Body input: UserNoticeBatchInput): UserNoticeReadOutput

    /** 用户状态提醒：POST /api/front/user/userStatusReminder */
    @POST("/api/front/user/userStatusReminder")
    suspend fun getUserStatusReminder(): UserNoticeUnreadOutput

    /** 站内推送消息列表：GET /api/front/pushmsg/list */
    @GET("/api/front/pushmsg/list")
    suspend fun getPushMsgList(): PushMsgListOutput

    /** 标记一条已读：POST /api/front/pushmsg/read?messageId= */
    @POST("/api/front/pushmsg/read")
    suspend fun markPushMsgRead(@Query("messageId") messageId: String): BaseOutput

    /** 全部标记已读：POST /api/front/pushmsg/all/read */
    @POST("/api/front/pushmsg/all/read")
    suspend fun markAllPushMsgRead(): BaseOutput
}
