package org.sytavik.wbpalmstar.uex11818.base.network.request.pointmall

/** The redeem request (/product/redeem): the product and, for an item, who receives it and where. */
data class RedeemRequest(
    val productId: Int?,
    val customerName: String? = null,
    val customerPhone: String? = null,
    val customerAddress: String? = null,
)
