package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The discovery page's counts ("t"): unread announcements, free spins left, missions' rewards. */
class DiscoverOutput : BaseOutput() {
    var t: Data? = null

    class Data {
        var noticeCount: Int? = null
        var freeSpinCount: Int? = null
        var questCount: Int? = null
    }
}
