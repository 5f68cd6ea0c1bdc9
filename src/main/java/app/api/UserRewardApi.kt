/*
 * Declares a withdrawal-check GET and two list POSTs, for red-packet records and follow-bet
 * rewards. The two list calls take Map<String,Int> bodies and both decode into MoneyHistoryOutput,
 * so one parser serves both histories.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MoneyHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserCommissionListOutput
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface UserRewardApi {

    /**
     *获取提现检测
     * */
    @GET("/api/front/userwithdraw/getUwCheck")
    suspend fun getWithdrawCheck(): UserCommissionListOutput

    /**
     * 用户红包记录列表
     */
    @POST("/api/front/user/userPacket/list")
    suspend fun getUserPacketList(@Body getUserPacketList: Map<String,Int>): MoneyHistoryOutput


    /**
     * 用户跟单盈利列表
     */
    @POST("/api/front/user/userFollowBetReward/list")
    suspend fun getFollowBetRewardList(@Body getUserPacketList: Map<String,Int>): MoneyHistoryOutput

}
