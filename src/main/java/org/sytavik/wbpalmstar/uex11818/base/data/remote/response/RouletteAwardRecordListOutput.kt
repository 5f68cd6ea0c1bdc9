package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A page of the user's award records of an activity type: when, how much, its status. */
class RouletteAwardRecordListOutput : BaseOutput() {
    var rows: List<Record>? = null
    var total: Int? = null

    class Record {
        var createdAt: String? = null
        var prizeSpec: Double? = null
        var rewardStatus: Long? = null
    }
}
