package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.odd_and_quota.OddsAndQuotaData
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * 赔率和配额相关接口
 */
interface OddsApi {

    /**
     * 获取赔率和配额信息
     */
    @GET("/home/data/oddsQuota.{oddsVersion}")
    suspend fun getOddsQuota(@Path("oddsVersion") oddsVersion: String): OddsAndQuotaData

    /**
     * 获取第三方游戏字典数据
     */
    @GET("/home/data/thirdDictData.{thirdDictVersion}")
    suspend fun getThirdDictData(@Path("thirdDictVersion") thirdDictVersion: String): Map<String, List<ThirdGameOutput.ThirdDict>?>

}
