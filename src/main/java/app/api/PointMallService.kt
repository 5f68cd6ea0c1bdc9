package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PointBillOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductIndexOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductRedeemOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.network.request.pointmall.RedeemRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 积分商城服务接口。
 */
interface PointMallService {

    /** 游客商城列表 */
    @GET("/api/front/product/guest/index")
    suspend fun getProductIndexGuest(
        @Query("productType") productType: Int,
    ): Response<ProductIndexOutput>

    /** 积分流水 */
    @GET("/api/front/point/pointBill")
    suspend fun getPointBill(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>,
    ): PointBillOutput

    /** 兑换记录 */
    @GET("/api/front/product/redeemList")
    suspend fun getRedeemList(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>,
    ): ProductRedeemOutput

    /** 商城列表（会员态） */
    @GET("/api/front/product/index")
    suspend fun getProductIndex(
        @Query("productType") productType: Int,
    ): Response<ProductIndexOutput>

    /** 兑换商品 */
    @POST("/api/front/product/redeem")
    suspend fun redeemProduct(
        @Body request: RedeemRequest,
    ): Response<BaseResponseData>
}
