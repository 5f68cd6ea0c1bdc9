/*
 * Retrofit service for adding, listing, cancelling and reading unsettled or settled bets. Every
 * call is a suspend function returning a raw Response, so callers must check the HTTP status and
 * body themselves, since Retrofit does not throw for non-2xx codes in this form.
 */
package api.service

import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserListData
import org.sytavik.wbpalmstar.uex11818.base.network.request.BetListRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.BetAddRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.settle.BetCancelRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.settle.BetSettleRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.BetAddOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.settle.BetCancelOrderOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.settle.BetSettledOutput
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BetApi {
    @POST("/api/front/bet/add")
    suspend fun addBet(@Body request: BetAddRequest): Response<BetAddOutput>

    /**
     * Takes the same request and returns the same output type as addBet; only the endpoint path
     * differs.
     */
    @POST("/api/front/bet/add/instant")
    suspend fun addInstantBet(@Body request: BetAddRequest): Response<BetAddOutput>

    /**
     * Returns BetSettledOutput, the same type as both unsettled and today-settled lists.
     */
    @POST("/api/front/bet/betlist/game/date")
    suspend fun getBetList(@Body request: BetListRequest): Response<BetSettledOutput>

    @POST("/api/front/bet/cancelorder")
    suspend fun cancelBet(@Body request: BetCancelRequest): Response<BetCancelOrderOutput>

    /**
     * Shares BetSettleRequest with getTodaySettledBets; only the path picks unsettled or settled
     * bets.
     */
    @POST("/api/front/bet/unsettlelist")
    suspend fun getUnsettledBets(@Body request: BetSettleRequest): Response<BetSettledOutput>

    /**
     * The only GET here: gameId travels in the query string, and the result has its own type.
     */
    @GET("/api/front/bet/gameUnsettlelist/game")
    suspend fun getUnsettledUserList(@Query("gameId") gameId: String): Response<SolriNiaUserListData>

    @POST("/api/front/bet/todaysettledlist")
    suspend fun getTodaySettledBets(@Body request: BetSettleRequest): Response<BetSettledOutput>
}
