package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The players' bets on a game's current turn; other.turnNum names that turn. */
class SolriNiaUserListData : BaseResponseData() {
    var rows: List<SolriNiaUserData>? = null
    var other: Other? = null

    class Other {
        var turnNum: String? = null
    }
}
