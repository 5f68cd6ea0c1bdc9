package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The promotion page: the activities, their categories and images, and the currency ("t"). */
@JsonClass(generateAdapter = true)
data class PromotionOutput(
    val t: Data? = null
) : BaseResponseData() {

    @JsonClass(generateAdapter = true)
    data class Data(
        val activityList: List<PromotionActivity>? = null,
        val currency: PromotionCurrency? = null,
        val imageCategoryList: List<PromotionImageCategory>? = null,
        val imageList: List<PromotionImage>? = null
    )
}
