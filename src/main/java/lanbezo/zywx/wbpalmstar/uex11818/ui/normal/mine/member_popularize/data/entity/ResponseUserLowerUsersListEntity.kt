package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** A page of the lower members: rows and the total count. */
class ResponseUserLowerUsersListEntity : BaseOutput() {
    var rows: List<UserLowerUserEntity>? = null
    var total: Int? = null
}

/** A lower member: level 1 is a direct member; hyType 0 general, 1 agent. */
class UserLowerUserEntity {
    var userId: String? = null
    var userName: String? = null
    var level: Int? = null
    var hyType: Int? = null
    var createTime: String? = null
}
