package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

/**
 * The red-envelope rain as the timeline last announced it (UserMessageService), and whether its
 * countdown timer is showing.
 */
object RedEnpRainManager {

    var redEnpRainInfo: TimelineOutput.RedEnpRainData? = null
        private set

    /** Set by the countdown view while it shows; cleared with the rain info. */
    var isTimerOpen: Boolean = false

    fun setRedEnpRainInfoOutput(info: TimelineOutput.RedEnpRainData?) {
        redEnpRainInfo = info
        if (info == null) isTimerOpen = false
    }

    /** The rain is looked up while promotions are shown (the config does not hide them). */
    fun isNeedQueryRedEnpInfo(): Boolean = !AppConfigManager.isFeaturesHiding()

    fun isOpenTimer(): Boolean = isTimerOpen

    // The timed red envelope (home's popup chain shows it once).

    /** A timed red envelope: its name, its reward and whether it was collected. */
    class TimingRedEnpData(private val name: String?, private val reward: Double?, private val collected: Boolean) {
        fun getName(): String? = name
        fun getReward(): Double? = reward
        fun isCollected(): Boolean = collected
    }

    private var timingRedEnpData: TimingRedEnpData? = null
    private var firstTimingRedEnp = true
    private var firstTimingRedEnpClosed = false

    fun getTimingRedEnpData(): TimingRedEnpData? = timingRedEnpData

    /** The timed red envelope announced now; null when there is none. */
    fun updateRedEnpRainVO(data: TimingRedEnpData? = null) {
        timingRedEnpData = data
    }

    fun setFirstTimingRedEnp(first: Boolean) {
        firstTimingRedEnp = first
    }

    fun isFirstTimingRedEnpClosed(): Boolean = firstTimingRedEnpClosed

    fun setFirstTimingRedEnpClosed(closed: Boolean) {
        firstTimingRedEnpClosed = closed
    }
}
