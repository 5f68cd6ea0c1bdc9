package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

/** Big-win notices of the games, oldest first, as the timeline delivers them (UserMessageService appends). */
val gameplayMaxRewardNotices: MutableList<TimelineOutput.MaxRewardNotice> = mutableListOf()

/** Removes the oldest notice once it has been shown. */
fun popOneFromGameplayMaxRewardNotices() {
    if (gameplayMaxRewardNotices.isNotEmpty()) gameplayMaxRewardNotices.removeAt(0)
}
