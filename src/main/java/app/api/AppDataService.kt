package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.OnlineUserOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.StaticApiDataOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.TargetGameTurnOddsQuotaOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.odd_and_quota.OddsAndQuotaOutput
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * App 数据与用户相关基础接口：静态数据版本、赔率限额、当前赔率。
 */
interface AppDataService {

    /** 静态 API 数据版本：GET /api/front/index/data/versions */
    @GET("/api/front/index/data/versions")
    suspend fun getStaticDataVersions(): StaticApiDataOutput

    /** 用户赔率限额：GET /api/front/oddsquota/user */
    @GET("/api/front/oddsquota/user")
    suspend fun getUserOddsAndQuota(): OddsAndQuotaOutput

    /**
     * 当前赔率：GET /api/front/oddsquota/variableOdds/currentOdds
     *
     * @param gameId  游戏 ID（可空）
     * @param turnNum 期号
     */
    @GET("/api/front/oddsquota/variableOdds/currentOdds")
    suspend fun getCurrentOdds(
        @Query("gameId") gameId: Long?,
        @Query("turnNum") turnNum: String
    ): Response<TargetGameTurnOddsQuotaOutput>

    /** 在线人数：GET /api/front/index/onlineUser */
    @GET("/api/front/index/onlineUser")
    suspend fun getOnlineUser(): OnlineUserOutput
}
