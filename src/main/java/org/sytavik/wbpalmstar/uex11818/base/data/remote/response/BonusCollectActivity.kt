package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A bonus of the promotions' Rewards tab: the activity it came from, its amount and whether it is still to collect. */
class BonusCollectActivity {
    var id: Long? = null
    var activityId: String? = null
    var activityType: Int? = null
    var activityName: String? = null
    var money: Double? = null
    /** 0 to collect, 1 collected. */
    var status: Int? = null
    var addTime: Long? = null
}
