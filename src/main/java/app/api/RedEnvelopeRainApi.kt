/*
 * Declares a GET for the current red-envelope rain event and a GET that snatches one envelope by
 * redEnpId and loginSrc.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GrabRedEnpOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RedEnpRainInfoOutput
import retrofit2.http.GET
import retrofit2.http.Query

interface RedEnvelopeRainApi {

    /**
     * Both results are declared nullable, so every caller must handle a missing result.
     */
    @GET("/api/front/redenp/rain/info")
    suspend fun getRedEnvelopeRainInfo():RedEnpRainInfoOutput?

    @GET("/api/front/redenp/rain/snatch")
    suspend fun snatchRedEnvelope( @Query("redEnpId") redEnpId: String,
                                   @Query("loginSrc") loginSrc: Int):GrabRedEnpOutput?

}
