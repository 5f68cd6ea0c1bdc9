package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

/** Body of opening an account for a new lower member. */
class RequestUserLowerUsersAddEntity {
    var userName: String? = null
    var password: String? = null
    var hyType: Int = 0
}
