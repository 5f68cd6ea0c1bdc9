package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.HistoryResultOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MoneyHistoryOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserWdActivityOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UwTypeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.WithdrawAddOutput
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 出款相关接口
 */
interface WithdrawApi {

    /**
     * 获取取款方式
     */
    @POST("/api/front/userwithdraw/getUwType")
    suspend fun getUwType(@Body params: Map<String, String>): UwTypeOutput

    /**
     * 添加取款操作
     */
    @POST("/api/front/userwithdraw/add")
    suspend fun addWithdraw(@Body params: Map<String, String>): WithdrawAddOutput

    /**
     * 获取用户取款记录列表
     */
    @POST("/api/front/userwithdraw/list")
    suspend fun queryWithdrawList(@Body params: Map<String, Int>): MoneyHistoryOutput

    /**
     * 获取用户取款统计
     */
    @POST("/api/front/userwithdraw/total")
    suspend fun queryWithdrawTotal(@Body params: Map<String, Int>): HistoryResultOutput

    /**
     * 获取用户提款活动信息
     */
    @POST("/api/front/userwithdraw/getUserWdActivity")
    suspend fun getUserWdActivity(@Body params: Map<String, String>): UserWdActivityOutput

}
