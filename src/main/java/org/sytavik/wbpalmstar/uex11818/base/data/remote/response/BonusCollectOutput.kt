package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A page of the user's bonuses (the Rewards tab, and the redirect events the backend adds to it). */
class BonusCollectOutput : BaseOutput() {
    var rows: List<BonusCollectActivity>? = null
    var total: Int? = null
}
