package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BetBatchInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.BetInput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 投注相关接口
 */
interface BetApi2 {

    /**
     * 彩票投注
     */
    @POST("/lottery/bet.do")
    suspend fun submitBet(@Body input: BetInput): BaseResponseData

    /**
     * 批量提交投注
     */
    @POST("/bet/batch.do")
    suspend fun submitBetBatch(@Body input: BetBatchInput): BaseResponseData

}
