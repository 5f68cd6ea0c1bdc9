package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity

/** A lower member's rebate in one game category; maxRebate is the most the agent may give. */
class UserMemberRebate {
    var cateId: Long? = null
    var cateName: String? = null
    var rebate: Double? = null
    var maxRebate: Double? = null
    var thirdGame: Boolean = false
}

/** A lower member's type (0 general, 1 agent) and rebates. */
class UserMemberRebateEntity {
    var hyType: Int? = null
    var userRebateList: List<UserMemberRebate> = emptyList()
}
