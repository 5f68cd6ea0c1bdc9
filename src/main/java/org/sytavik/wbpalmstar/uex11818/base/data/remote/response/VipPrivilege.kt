package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** One VIP level: the growth it needs and its rewards. */
class VipPrivilege {
    var vipId: String? = null
    var vipName: String? = null
    var vipGrowth: String? = null
    var upgradeReward: Double? = null
    var birthdayReward: Double? = null
    var weeklyReward: Double? = null
    var monthlyReward: Double? = null
}
