package pn

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.graphics.toColorInt
import display.DensityUtils
import lanbezo.zywx.wbpalmstar.uex11818.model.data.common.LoginRegisterUIConfig

/** The skin's settings for screens that draw themselves from them (the login and register look). */
object SkinManager {

    private val loginRegisterUIConfig = LoginRegisterUIConfig()

    fun getInstance(): SkinManager = this

    fun getLoginRegisterUIConfig(): LoginRegisterUIConfig = loginRegisterUIConfig

    /** A rounded background ([cornerRadius] in dp): a gradient when asked and given two colours or more, else [monoColor]. */
    fun setButtonBackground(
        view: View,
        cornerRadius: Float,
        isGradient: Boolean,
        monoColor: String,
        gradientDirection: String,
        gradientColors: List<String>,
    ) {
        view.background = GradientDrawable().apply {
            this.cornerRadius = cornerRadius * DensityUtils.getDensity()
            if (isGradient && gradientColors.size >= 2) {
                orientation = GradientDrawable.Orientation.entries.firstOrNull { it.name == gradientDirection }
                    ?: GradientDrawable.Orientation.LEFT_RIGHT
                colors = gradientColors.map { it.toColorInt() }.toIntArray()
            } else {
                setColor(monoColor.toColorInt())
            }
        }
    }
}
