package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.data.entity.common

/** A rebate set for one game category, as sent when saving. */
class UserRebateEntity {
    var cateId: Long? = null
    var rebate: Double? = null
}
