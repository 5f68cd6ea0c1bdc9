package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A page of the bonuses the user collected, and the activity each came from. */
class BonusCollectActivity : BaseOutput() {
    var rows: List<Row>? = null
    var total: Int? = null

    class Row {
        var id: Long? = null
        var activityId: String? = null
        var activityName: String? = null
        var money: Double? = null
        var status: Int? = null
        var addTime: Long? = null
    }
}
