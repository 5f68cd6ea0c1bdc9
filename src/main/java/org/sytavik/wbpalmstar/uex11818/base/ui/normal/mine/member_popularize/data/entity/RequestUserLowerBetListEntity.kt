package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

/** Body of the lower members' bets: the period (as in RequestUserLowerStatListEntity), page and name. */
class RequestUserLowerBetListEntity {
    var page: Int = 1
    var pageSize: Int = 10
    var type: Int = 0
    var userName: String? = null
}
