package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The user's VIP level, growth so far and the privileges of each level. */
class QueryVipInfoData {
    var vipLevel: String? = null
    var accumulativeVipGrowth: String? = null
    /** Growth gained at the current level. */
    var vipGrowth: String? = null
    var vipPrivilegeList: List<VipPrivilege>? = null
}
