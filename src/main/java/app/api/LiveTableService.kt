package app.api

import org.sytavik.wbpalmstar.uex11818.base.model.data.response.LiveGamingTableSourceData
import retrofit2.http.GET

/**
 * 直播厅接口。
 */
interface LiveTableService {

    /** 厅信息：GET /api/front/index/liveTable */
    @GET("/api/front/index/liveTable")
    suspend fun getLiveTable(): LiveGamingTableSourceData
}
