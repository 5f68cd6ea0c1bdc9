/*
 * Declares the chase calls: a list filtered by ChaseRecordInput, a detail lookup, and cancelling a
 * whole chase or one bet within it. The last three take loose string maps as the body, so their
 * keys are not checked at compile time.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.vietnam.ChaseRecordInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseRecordDetailOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseRecordOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.http.Body
import retrofit2.http.POST

interface ChaseApi {
    /**
     * 获取追号记录列表
     * */
    @POST("/api/front/chase/list")
    suspend fun getChaseList(@Body chaseRecordInput: ChaseRecordInput): ChaseRecordOutput

    @POST("/api/front/chase/detail")
    suspend fun getChaseDetail(@Body chaseRecordInput: Map<String,String>): ChaseRecordDetailOutput

    /**
     * Cancels the whole chase; cancelChaseBet below posts to the /bet sub-path instead. Both throw
     * on a non-2xx status.
     */
    @POST("/api/front/chase/cancel")
    suspend fun cancelChase(@Body cancelChase: Map<String,String>): BaseResponseData

    @POST("/api/front/chase/cancel/bet")
    suspend fun cancelChaseBet(@Body cancelBet: Map<String,String>): BaseResponseData

}
