/*
 * Declares the chat-server calls: session setup and token checks, likes, push and public-room
 * settings, private and group red packets, followed users and audio upload. Most methods are
 * form-encoded POSTs whose fields come from a caller-built Map, so field names are not checked at
 * compile time. Methods that declare no result discard the response body, and a failure reaches
 * the caller only as an exception. Paths mix server-root forms, a caller-supplied URL and one
 * relative path with a substituted segment.
 */
package app.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetFollowListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RedPack
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UploadAudOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatLikeCountOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatSignData
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.LuckyBagOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.CheckChatTokenResultData
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ChatApi {

    @POST("{guest}/chat/init.do")
    @FormUrlEncoded
    suspend fun initChat(@Path("guest") guest:String,@FieldMap initChatRequest: Map<String, String>): Response<ChatConfigOutput>

    /**
     * 按用户获取点赞数
     */
    @FormUrlEncoded
    @POST("/chat/getLikeCountByUser.do")
    suspend fun getLikeCountByUser(@FieldMap getLikeCountByUserRequest: Map<String, String>): ChatLikeCountOutput

    @POST
    suspend fun getChatSignData(@Url uri: String): ChatSignData

    /**
     * 校验聊天token
     */
    @FormUrlEncoded
    @POST("/front/token/check.do")
    suspend fun checkChatToken(@FieldMap checkChatTokenRequest: Map<String, String>): CheckChatTokenResultData

    /**
     * 更新投注推送状态
     * */
    @FormUrlEncoded
    @POST("/chat/updatePushBet.do")
    suspend fun updatePushBet(@FieldMap updatePushBetRequest: Map<String, String>)

    /**
     * 更新公共房间状态
     * */
    @FormUrlEncoded
    @POST("/chat/updatePubRoomStatus.do")
    suspend fun updatePubRoomStatus(
        @Query("status") status:String,
        @Query("x-lang") xlang:String,
        @FieldMap updatePubRoomStatusRequest: Map<String, String>
    )



    /**
     *发送红包接口
     * */
    @FormUrlEncoded
    @POST("/groupPacket/addPacket.do")
    suspend fun addGroupPacket(@FieldMap addPacketRequest: Map<String, String>)


    /**
     * 获取未领取的红包
     * */
    @FormUrlEncoded
    @POST("/chat/getUnPacketIds.do")
    suspend fun getUnpackedRedPacketIds(@FieldMap getUnPacketIdsRequest: Map<String, String>): List<RedPack>


    /**
     * 获取当前已关注的用户
     */
    @GET("/chat/queryFollowingUsers.do")
    suspend fun getFollowingUsers(@Query("token") token:String):   List<GetFollowListOutput>


    /**
     *上传音频
     * */
    @Multipart
    @POST("/upload/audio.do")
    suspend fun uploadAudio(
                @PartMap requestBodyMap:Map<String, @JvmSuppressWildcards RequestBody>,
                @Part file: MultipartBody.Part): UploadAudOutput


    /**
     * 获取未领取的群聊红包
     * */
    @FormUrlEncoded
    @POST("/groupPacket/getGroupUnPacketIds.do")
    suspend fun getGroupUnpackedRedPacketIds(@FieldMap getGroupUnPacketIdsRequest: Map<String, String>):   List<RedPack>


    /**
     *修改群禁言状态
     * */
    @FormUrlEncoded
    @POST("/group/updateMuteStatus.do")
    suspend fun updateGroupMuteStatus(@FieldMap updateGroupMuteStatusRequest: Map< String,String>)


    /**
     * 领取红包
     * */
    @FormUrlEncoded
    @POST("/chat/luckyBag.do")
    suspend fun getLuckyBag(@FieldMap getLuckyBagRequest: Map< String,String>): LuckyBagOutput


    /**
     * 领取群聊红包
     * */
    @FormUrlEncoded
    @POST("/groupPacket/luckyBag.do")
    suspend fun getGroupLuckyBag(@FieldMap getLuckyBagRequest: Map< String,String>): LuckyBagOutput

}
