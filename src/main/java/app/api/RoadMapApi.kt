/*
 * Declares one GET that loads a game's road map by gameId and throws on a non-2xx status.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RoadMapOutput
import retrofit2.http.GET
import retrofit2.http.Query

interface RoadMapApi {

    /**
     * 获取路单
     * */
    @GET("/api/front/roadMap/game")
    suspend fun getRoadMap(@Query("gameId") gameId: String): RoadMapOutput
}
