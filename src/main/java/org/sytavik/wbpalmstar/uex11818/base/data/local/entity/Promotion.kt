package org.sytavik.wbpalmstar.uex11818.base.data.local.entity

/**
 * A promotion activity: its texts and pictures, where it links, when it runs and whether the user
 * has read it. isRecommend 1 puts it among the recommended ones.
 */
class Promotion : java.io.Serializable {
    var id: Long? = null
    var activityId: String? = null
    var activityType: String? = null
    var activityName: String? = null
    var activityDesc: String? = null
    var categoryId: Long? = null
    /** The ids of the categories it is listed under, comma-separated. */
    var category: String? = null
    var imageUrl1: String? = null
    var imageUrl2: String? = null
    var imageText1: String? = null
    var imageText2: String? = null
    var imageLink: String? = null
    var imageLink1: String? = null
    var startEffectTime: Long? = null
    var endEffectTime: Long? = null
    var isRecommend: Int? = null
    var isRead: Boolean? = null
    var rewardMoneyLimit: Double? = null
    var sort: Double? = null
}
