/*
 * Menu styling: a corner radius, default and selected category backgrounds, and logo size. All are
 * nullable, so any missing key is accepted.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigMenuIndexData(
    @Json(name = "category_bg_radius")
    val categoryBgRadius: Double?,

    @Json(name = "category_bg_default")
    val categoryBgDefault: IndexBgData?,

    @Json(name = "category_bg_selected")
    val categoryBgSelected: IndexBgData?,

    @Json(name = "category_logo")
    val categoryLogo: IndexLogoData?
)
