package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/**
 * The relief fund activity ("t"): the activity (name, window beginAt..endAt in millis, rules),
 * its period and levels, and the user's draw records (the first is the current one: the period's
 * net loss, the relief it gives, status 1 to claim, 2 claimed, 3 not available).
 */
class RescueFundOutput : BaseResponseData() {
    var t: Data? = null

    class Data {
        var activity: Activity? = null
        var rescueFundActivityInfo: ActivityInfo? = null
        var drawStatusVOS: List<DrawStatus> = emptyList()
    }

    class Activity {
        var name: String? = null
        var beginAt: Long? = null
        var endAt: Long? = null
        var activityDesc: String? = null
    }

    /**
     * showCycleDay 1: the next period's start is shown (nextCycleDay, an English weekday and a
     * time such as "Monday 00:00:00") instead of the countdown to periodEndTime. rescueAmountType
     * "1": the levels give a percentage of the loss, up to rescueAmountLimit; else a fixed amount.
     */
    class ActivityInfo {
        var showCycleDay: Long? = null
        var nextCycleDay: String? = null
        var periodEndTime: Long? = null
        var nextPeriodStartTime: Long? = null
        var rescueAmountType: String? = null
        var rescueAmountLimit: String? = null
        var levelSettings: List<DranoDorLevelSetting>? = null
    }

    /** A level: a loss of at least requireAmount gives rescueAmount. */
    class DranoDorLevelSetting {
        var requireAmount: String? = null
        var rescueAmount: String? = null
    }

    class DrawStatus {
        var netAmount: String? = null
        var rescueAmount: String? = null
        var status: Int? = null
    }
}
