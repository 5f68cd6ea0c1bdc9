/*
 * Declares Retrofit endpoints for the lower-member feature, each a suspend call that posts a JSON
 * body and returns the decoded response object. Callers run them from a coroutine, and Retrofit
 * builds the implementation from the annotations. Paths start with "/", so they resolve against
 * the base URL's host root.
 */
package app.api

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerBetListEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerReportListEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerStatListEntity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.ResponseUserLowerUsersListEntity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerBetListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerStatListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerUsersAddEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerUsersListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.ResponseUserCountEntity
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The agent's lower members: totals, commission report, members, their bets (PopularizeLowerRepository). */
interface UserLowerApi {

    /**
     * Stat and reportList take the same request type, so one filter object can fetch both the
     * totals and the report rows.
     */
    @POST("/api/front/user/lower/stat")
    suspend fun stat(@Body body: RequestUserLowerStatListEntity): ResponseUserLowerStatListEntity

    @POST("/api/front/user/lower/report")
    suspend fun reportList(@Body body: RequestUserLowerStatListEntity): ResponseUserLowerReportListEntity

    @POST("/api/front/user/lower/users")
    suspend fun usersList(@Body body: RequestUserLowerUsersListEntity): ResponseUserLowerUsersListEntity

    /**
     * Adding a member returns only BaseOutput, the shared status reply, with no entity for the new
     * member.
     */
    @POST("/api/front/user/lower/users/add")
    suspend fun usersAdd(@Body body: RequestUserLowerUsersAddEntity): BaseOutput

    @POST("/api/front/user/lower/bet")
    suspend fun betList(@Body body: RequestUserLowerBetListEntity): ResponseUserLowerBetListEntity

    /**
     * The only GET here sends no body and takes no filter.
     */
    @GET("/api/front/user/lower/count")
    suspend fun userCount(): ResponseUserCountEntity
}
