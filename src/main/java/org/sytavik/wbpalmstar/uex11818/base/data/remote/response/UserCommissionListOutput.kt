package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import java.io.Serializable

/**
 * The withdrawal turnover check: the deposits and rewards whose turnover the user still has to
 * play (type 1 = deposits, type 2 = rewards), with the totals still to play and to deduct.
 */
class UserCommissionListOutput : BaseOutput() {
    var t: Data? = null

    class Data {
        var checkList: List<CheckList>? = null
        var totalRemainingCoding: String? = null
        var totalDeduct: String? = null
    }

    /** One row; showHeader is set by the page on the first row of each type. */
    class CheckList : Serializable {
        var type: Int? = null
        var name: String? = null
        var money: Double? = null
        var needCoding: Double? = null
        var validCoding: Double? = null
        var remainingCoding: Double? = null
        var deductMoney: Double? = null
        var addTime: Long? = null
        var showHeader: Boolean = false
    }
}
