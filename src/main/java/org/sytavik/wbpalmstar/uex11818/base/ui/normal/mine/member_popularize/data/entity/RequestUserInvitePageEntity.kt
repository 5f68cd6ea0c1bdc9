package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

/** Body of the invite-code list. */
class RequestUserInvitePageEntity {
    var page: Int = 1
    var pageSize: Int = 20
}
