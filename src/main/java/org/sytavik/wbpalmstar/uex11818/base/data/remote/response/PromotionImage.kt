package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A picture of the promotion page and the category it is listed under. */
class PromotionImage {
    var id: Long? = null
    var categoryId: Long? = null
    var activityId: String? = null
    var imageUrl1: String? = null
    var imageUrl2: String? = null
    var imageText1: String? = null
    var imageText2: String? = null
    var imageLink: String? = null
    var sort: Double? = null
}

/** A tab of the promotion page. */
class PromotionImageCategory(var typeName: String? = null) {
    var id: Long? = null
    var iconPath: String? = null
    var sort: Double? = null
    /** 0 = switched off. */
    var status: Int? = null
}

/** The currency the promotion amounts are in. */
class PromotionCurrency {
    var currency: String? = null
    var currencySign: String? = null
}
