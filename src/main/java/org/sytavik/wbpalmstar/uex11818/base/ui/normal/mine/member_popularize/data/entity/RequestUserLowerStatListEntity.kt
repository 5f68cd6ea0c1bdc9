package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

/**
 * Body of the lower members' totals and commission report: the period (type: 0 all, 1 today,
 * 2 this month, 3 last month), the page, and an optional user name.
 */
class RequestUserLowerStatListEntity {
    var page: Int = 1
    var pageSize: Int = 10
    var type: Int = 0
    var reportType: Int = 1
    var userName: String? = null
}
