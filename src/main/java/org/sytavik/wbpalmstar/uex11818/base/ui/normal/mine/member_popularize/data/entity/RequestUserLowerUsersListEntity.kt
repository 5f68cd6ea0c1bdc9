package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

/** Body of the lower members' list: type 0 all, 1 direct, 2 indirect; page and an optional name. */
class RequestUserLowerUsersListEntity {
    var page: Int = 1
    var pageSize: Int = 20
    var type: Int = 0
    var userName: String? = null
}
