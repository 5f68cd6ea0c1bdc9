package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** One VIP level: the growth it needs and its rewards. */
class VipPrivilege {
    var vipId: String = "0"
    /** "1" when the level is enabled. */
    var status: String? = null
    /** The growth the level needs. */
    var levelUpgradeRequireValue: String? = null
    var vipName: String? = null
    var vipGrowth: String? = null
    var upgradeReward: Double? = null
    var birthdayReward: Double? = null
    var weeklyReward: Double? = null
    var monthlyReward: Double? = null
}
