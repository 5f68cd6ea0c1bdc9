package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The VIP gift list (/vip/queryVipAward): success, msg and code, and the user's awards. */
class VipAwardOutput : BaseOutput() {
    var t: List<VipAwardData>? = null
}

/**
 * One VIP award: the level it belongs to, its amount, the day it was reached (ms), its type
 * (1 upgrade, 2 weekly, 3 monthly) and its status (0 not claimable, 1 claimable, 2 claimed).
 */
class VipAwardData {
    var id: String? = null
    var vipLevel: Int? = null
    var amount: Double? = null
    var statDate: String? = null
    var awardType: Int? = null
    var status: Int? = null

    /** Set once the claim button was tapped, so a second tap is ignored. */
    @Transient
    var isClickLock: Boolean = false

    companion object {
        const val TYPE_UPGRADE = 1
        const val TYPE_WEEKLY = 2
        const val TYPE_MONTHLY = 3
    }
}
