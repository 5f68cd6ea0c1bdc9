package ft

import android.graphics.Color
import app.appearance.ThemeManager
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

/** The skin's colours that views set in code. */
object ThemeColors {
    /** The skin's accent text colour (skinAccent<Style>), else the default dark text. */
    fun getTextColor(): Int =
        ResourceUtils.getColorByName(ThemeManager.context, "skinAccent${SystemSettingsManager.getSkinStyle()}")
            ?: Color.parseColor("#29324D")
}
