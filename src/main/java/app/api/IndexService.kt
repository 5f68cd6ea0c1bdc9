package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.GetThirdLoginChannelConfigInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetThirdLoginChannelConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.IndexRewardRecordData
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.IndexAllOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.IndexGamingRecordData
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RealCateInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.CurrentIpAvailabilityData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 首页接口：合并首页数据 v2、奖励记录、真人游戏、三方登录、IP 可用性。
 */
interface IndexService {

    /** 合并首页数据 v2：GET /api/front/index/all/1/v2 */
    @GET("/api/front/index/all/1/v2")
    suspend fun getIndexAll(): IndexAllOutput

    /** 用户态合并首页：GET /api/front/index/all/1/v2/user */
    @GET("/api/front/index/all/1/v2/user")
    suspend fun getUserIndexAll(): IndexAllOutput

    /** 奖赏记录：GET /api/front/index/rewardRecord */
    @GET("/api/front/index/rewardRecord")
    suspend fun getRewardRecord(): IndexRewardRecordData

    /** 国家/IP 地区可用性：GET /api/front/index/getIsAvailableCountryIp */
    @GET("/api/front/index/getIsAvailableCountryIp")
    suspend fun getCountryIpAvailability(): CurrentIpAvailabilityData

    /** 真人游戏分类：GET /api/front/index/realCateInfo */
    @GET("/api/front/index/realCateInfo")
    suspend fun getRealCateInfo(): RealCateInfoOutput

    /** 游戏记录：GET /api/front/index/gamingRecord */
    @GET("/api/front/index/gamingRecord")
    suspend fun getGamingRecord(): IndexGamingRecordData

    /** 三方登录配置：POST /api/front/index/getThirdLoginChannelConfig */
    @POST("/api/front/index/getThirdLoginChannelConfig")
    suspend fun getThirdLoginChannelConfig(
        @Body input: GetThirdLoginChannelConfigInput
    ): GetThirdLoginChannelConfigOutput
}
