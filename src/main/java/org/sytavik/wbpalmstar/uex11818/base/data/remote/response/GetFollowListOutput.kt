package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A reply of the API: success, msg and code; the screen that reads it adds the fields it uses. */
class GetFollowListOutput : BaseOutput() {
    /** A followed chat user (ChatApi.getFollowingUsers: the group invite lists them). */
    var chatUserId: Long? = null
    var nickName: String? = null
}
