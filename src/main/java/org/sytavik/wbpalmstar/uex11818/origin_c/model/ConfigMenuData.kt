package org.sytavik.wbpalmstar.uex11818.origin_c.model

import com.squareup.moshi.JsonClass

/**
 * {
 * "index": {
 * "category_bg_radius": "8",
 * "category_bg_default": {
 * "border_width": "0",
 * "border_color": "#8B03FC",
 * "solid_color_gradient": [
 * "#7B03FC",
 * "#9303FC"
 * ],
 * "solid_color_gradient_direction": "vertical",
 * "text_color": "#FFFFFF"
 * },
 * "category_bg_selected": {
 * "border_width": "0",
 * "border_color": "#FFFFFF",
 * "solid_color_gradient": [
 * "#FDD000",
 * "#FC5C03"
 * ],
 * "solid_color_gradient_direction": "vertical",
 * "text_color": "#000000"
 * },
 * "category_logo": {
 * "width": "28",
 * "height": "28"
 * }
 * }
 * }
 */
@JsonClass(generateAdapter = true)
data class ConfigMenuData(
    val index: ConfigMenuIndexData?,
)
