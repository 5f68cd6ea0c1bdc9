/*
 * Declares the follow-bet reward post, the index win list and a player-info lookup by userId.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.chat.RewardFollowBetInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.RankRewardOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.BetUserInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.rankings.BetWinOutput
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * None of these calls is wrapped in Response, so each throws on a non-2xx status. getPlayerInfo's
 * nullable return type also makes callers handle a missing result.
 */
interface RankingApi {
    /**
     * 跟投奖励
     * */
    @POST("/api/front/user/rewardFollowBet")
    suspend fun rewardFollowBet(@Body addRewardHistory: RewardFollowBetInput): RankRewardOutput

    /**
     * Only this method wraps its output in the generic ApiOutput envelope.
     */
    @GET("/api/front/index/bet/win/list")
    suspend fun getBetWinList(): ApiOutput<BetWinOutput>

    /**
     * 用户信息
     * */
    @GET("/api/front/index/player-info")
    suspend fun getPlayerInfo(@Query("userId") userId: String):BetUserInfoOutput?
}
