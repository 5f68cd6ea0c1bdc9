package org.sytavik.wbpalmstar.uex11818.origin_c.model

import android.graphics.drawable.GradientDrawable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IndexBgData(
    @Json(name = "border_color")
    val borderColor: String?,

    @Json(name = "border_width")
    val borderWidth: Double?,

    @Json(name = "solid_color_gradient")
    val solidColorGradient: List<String>?,

    @Json(name = "solid_color_gradient_direction")
    val solidColorGradientAngleDirection: String?,

    @Json(name = "text_color")
    val textColor: String?,
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it; a copy starts back at
     * TOP_BOTTOM.
     */
    var orientation = GradientDrawable.Orientation.TOP_BOTTOM

    /**
     * Only "horizontal" gives LEFT_RIGHT. Any other string, including a typo or different casing,
     * falls back to TOP_BOTTOM.
     */
    fun setOrientationFromAngle(angle: String) {
        this.orientation = when (angle) {
            "horizontal" -> GradientDrawable.Orientation.LEFT_RIGHT
            else -> GradientDrawable.Orientation.TOP_BOTTOM // with "vertical"
        }
    }

    /** The gradient's direction, or null when there is no gradient (a plain colour). */
    val gradientAngle: GradientDrawable.Orientation?
        get() = if (solidColorGradient.isNullOrEmpty()) null else orientation

    /** The direction as the config names it ("horizontal" / "vertical"); setting it sets [orientation]. */
    var angle: String?
        get() = solidColorGradientAngleDirection
        @JvmName("assignAngle") set(value) = setOrientationFromAngle(value.orEmpty())

    fun setAngle(direction: String) = setOrientationFromAngle(direction)
}
