/*
 * Declares the return-event calls: event info, bet game info, and claiming one award or all awards
 * with a string-map body. Every method returns Response, so callers read the status themselves and
 * get a null body on failure.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BetGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetReturnEventOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ReturnEventApi {

    /**
     *获取returnEvent活动信息
     * */
    @GET("/api/front/returnEvent/getReturnEvent")
    suspend fun  getReturnEvent(): Response<GetReturnEventOutput>

    /**
     *获取游戏信息
     * */
    @GET("/api/front/returnEvent/getBetGameInfo")
    suspend fun  getBetGameInfo():Response<BetGameInfoOutput>

    /**
     * 领取单个returnEvent
     * */
    @POST("/api/front/returnEvent/applyAward")
    suspend fun applyAward(@Body awardId: Map<String,String>):  Response<BaseResponseData>

    /**
     * 领取所有returnEvent
     * */
    @POST("/api/front/returnEvent/applyAllAward")
    suspend fun applyAllAwards(@Body applyAllAward: Map<String,String>):  Response<BaseResponseData>

}
