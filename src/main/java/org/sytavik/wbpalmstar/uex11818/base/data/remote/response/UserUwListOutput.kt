package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** The user's withdrawal accounts (bank cards, wallets). */
@JsonClass(generateAdapter = true)
class UserUwListOutput : BaseOutput() {
    var rows: MutableList<BankList>? = null

    @JsonClass(generateAdapter = true)
    class BankList {
        var id: String? = null
        var userId: String? = null
        var userName: String? = null
        var uwType: String? = null
        var bankName: String? = null
        var subAddress: String? = null
        var accountNo: String? = null
        var addTime: String? = null
        var isSelected: Boolean = false
        var defaultStatus: Int? = null
    }
}
