package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.ProductCateVO

/** The points mall's page (/product/index, /product/guest/index): success, msg and code, and the page's data. */
class ProductIndexOutput : BaseOutput() {
    var t: Data? = null

    /**
     * The user's points (none for a guest) and the ones expiring next, the earning rule, the banner
     * pictures, the announcements, the categories and the products.
     */
    class Data {
        var points: Double? = null
        var expiredPoints: ExpiredPoints? = null
        var pointRule: PointRule? = null
        var imgList: List<Image>? = null
        var announcements: List<String>? = null
        var cateList: List<ProductCateVO>? = null
        var productList: List<Product>? = null
    }
}
