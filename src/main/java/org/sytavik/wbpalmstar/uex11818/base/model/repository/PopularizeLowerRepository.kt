/*
 * Forwards the agent's lower-member queries to UserLowerApi. Only stat builds its own request; the
 * rest pass the caller's request objects through untouched. No state is kept, so each call is a
 * fresh request and repeated calls are not cached.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.UserLowerApi
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerBetListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerStatListEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerUsersAddEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserLowerUsersListEntity

/** The agent's lower members: totals, commission report, member list and their bets (UserLowerApi). */
class PopularizeLowerRepository(private val userLowerApi: UserLowerApi) {

    /** The totals of one period (type: 0 all, 1 today, 2 this month, 3 last month). */
    suspend fun stat(type: Int) = userLowerApi.stat(RequestUserLowerStatListEntity().apply { this.type = type })

    /**
     * Takes the same request type that stat builds, but filled in by the caller rather than from a
     * period code alone.
     */
    suspend fun reportList(request: RequestUserLowerStatListEntity) = userLowerApi.reportList(request)

    suspend fun usersList(request: RequestUserLowerUsersListEntity) = userLowerApi.usersList(request)

    suspend fun usersAdd(request: RequestUserLowerUsersAddEntity) = userLowerApi.usersAdd(request)

    suspend fun betList(request: RequestUserLowerBetListEntity) = userLowerApi.betList(request)

    suspend fun userCount() = userLowerApi.userCount()
}
