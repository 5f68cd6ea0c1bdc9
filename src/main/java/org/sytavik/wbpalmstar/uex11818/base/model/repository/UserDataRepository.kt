/*
 * Holds the latest bet-win notices in a process-wide StateFlow; the writer replaces the whole
 * list, and collectors get the current list at once, then newer lists as they come.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

/** The user's data that the timeline delivers: the latest bet-win notices. */
class UserDataRepository {
    companion object {
        /**
         * Starts empty, so a collector sees an empty list before the first timeline arrives.
         */
        private val _betWinNotices = MutableStateFlow<List<TimelineOutput.BetWinNotice>>(emptyList())
        val betWinNotices: StateFlow<List<TimelineOutput.BetWinNotice>> = _betWinNotices.asStateFlow()

        fun setBetWinNotice(list: List<TimelineOutput.BetWinNotice>) {
            _betWinNotices.value = list
        }
    }
}
