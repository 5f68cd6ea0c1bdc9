/*
 * Declares like, ranking and follow calls on the chat server. Like and follow send form fields
 * from a caller map, while the ranking lookup takes the token as a query parameter.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatLikeCountOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.RanksByUserResult
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ChatFollowApi {

    /**
     * 给贴子点赞 回调返回点赞数
     */
    @FormUrlEncoded
    @POST("/chat/like.do")
    suspend fun likeChat(@FieldMap likeChat: Map<String,String>): ChatLikeCountOutput

    /**
     * 获取用户排行
     */
    @GET("/chat/getRanksByUser.do")
    suspend fun getRanksByUser(@Query("token") token:String):List<RanksByUserResult>

    /**
     * Declares no result, so the body is dropped; success shows only as the call returning without
     * an exception.
     */
    @FormUrlEncoded
    @POST("/follower/follow.do")
    suspend fun followUser(@FieldMap followUserRequest: Map<String,String>)

    /**
     * Same shape as followUser against the unfollow path, also returning nothing.
     */
    @FormUrlEncoded
    @POST("/follower/unfollow.do")
    suspend fun unfollowUser(@FieldMap unfollowUserRequest: Map<String,String>)
}
