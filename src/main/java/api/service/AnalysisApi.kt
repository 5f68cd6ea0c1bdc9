/*
 * Declares a Retrofit service with one suspending POST that sends a GetAnalysisRequest body and
 * returns the raw Response of AnalysisResultOutput.
 */
package api.service

import org.sytavik.wbpalmstar.uex11818.base.network.request.GetAnalysisRequest
import org.sytavik.wbpalmstar.uex11818.base.network.result.analysis.AnalysisResultOutput
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalysisApi {
    @POST("/api/front/lottery/getAnalysisResult")
    suspend fun getAnalysisResult(@Body request: GetAnalysisRequest): Response<AnalysisResultOutput>
}
