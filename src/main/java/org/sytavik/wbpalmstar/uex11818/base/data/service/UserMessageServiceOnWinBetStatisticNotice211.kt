/*
 * Adds new win-bet statistic notices to UserDataManager's cached list, then emits only the new
 * notices on UserMessageService's notice flow.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service

import kotlinx.coroutines.CoroutineScope
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

internal class UserMessageServiceOnWinBetStatisticNotice211(
    private val notices: List<TimelineOutput.WinBetStatisticNoticeData>,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Append the new notices to the cached ones before publishing them
        val list = ArrayList<TimelineOutput.WinBetStatisticNoticeData>()
        list.addAll(UserDataManager.getWinBetStatisticNoticeCacheList())
        list.addAll(notices)
        // A fresh list is stored: two cached and three new notices give five, with the cached ones
        // kept first.
        UserDataManager.setWinBetStatisticNoticeCacheList(list)
        UserMessageService._winBetStatisticNoticesFlow.emit(notices)
    }
}
