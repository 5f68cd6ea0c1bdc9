package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A page of the user's third-party game orders (orderList). */
class OtherTaldaTorSecondOutput : BaseOutput() {
    var orderList: OrderList? = null

    class OrderList {
        var data: List<Order>? = null
        var total: Int? = null
    }

    /** One third-party game order: the firm, the stake (betAmount) and the result (netAmount). */
    class Order {
        var orderNo: String? = null
        var firmName: String? = null
        var firmType: String? = null
        var betAmount: Double? = null
        var netAmount: Double? = null
        var addTime: String? = null
    }
}
