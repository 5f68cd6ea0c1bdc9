/*
 * Retrofit service for follow bets. Two POST calls submit a follow or a follow amount as JSON
 * bodies, and one GET reads a plan project's money by project and turn. All three are suspending
 * and return raw Responses.
 */
package api.service

import org.sytavik.wbpalmstar.uex11818.base.network.request.follow.BetFollowMoneyRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.follow.BetFollowRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.follow.BetFollowMoneyOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.follow.BetFollowOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.follow.GetFollowPlanProjectMoneyOutput
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FollowApi {
    @POST("/api/front/bet/follow")
    suspend fun submitFollow(@Body request: BetFollowRequest): Response<BetFollowOutput>

    @POST("/api/front/bet/followMoney")
    suspend fun submitFollowMoney(@Body request: BetFollowMoneyRequest): Response<BetFollowMoneyOutput>

    @GET("/api/front/bet/getFollowPlanProjectMoney")
    suspend fun getFollowPlanProjectMoney(
        @Query("projectId") projectId: String?,
        @Query("turnNum") turnNum: String?
    ): Response<GetFollowPlanProjectMoneyOutput>
}
