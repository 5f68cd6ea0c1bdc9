package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckAppUpdateForAndroidOnlyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckCocosUpdateForAndroidOnlyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MaintainOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ServerTimeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.GetHostOutput
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * App 基础配置接口：时间、维护、更新、配置、域名。
 * 除服务器时间外，均由调用方传入完整地址。
 */
interface AppConfigService {

    /** 公共基础接口：服务器时间 GET /api/front/time */
    @GET("/api/front/time")
    suspend fun getServerTime(): ServerTimeOutput

    /** 服务器时间：GET 动态地址 */
    @GET
    suspend fun queryServerTime(
        @Url url: String
    ): ServerTimeOutput

    /** 维护状态：GET 动态地址 */
    @GET
    suspend fun getMaintain(
        @Url url: String
    ): MaintainOutput

    /** 客户端更新检查：GET 动态地址 */
    @GET
    suspend fun checkAppUpdate(
        @Url url: String
    ): CheckAppUpdateForAndroidOnlyOutput

    /** 全局配置：GET 动态地址 */
    @GET
    suspend fun getConfig(
        @Url url: String
    ): ConfigOutput

    /** COCOS 更新检查：GET 动态地址 */
    @GET
    suspend fun checkCocosUpdate(
        @Url url: String
    ): CheckCocosUpdateForAndroidOnlyOutput

    /** 域名列表：GET 动态地址 */
    @GET
    suspend fun getHost(
        @Url url: String
    ): GetHostOutput
}
