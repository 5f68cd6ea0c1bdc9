package ui.style

import app.appearance.ThemeManager
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

object SkinColors {
    // Resource id of the primary color for the current skin style
    val primaryColor: Int
        get() {
            // Resolved by name on every read, so it follows the current skin style.
            val id = ResourceUtils.getResourceId(
                ThemeManager.context,
                "color",
                "skinPrimary${SystemSettingsManager.getSkinStyle()}"
            )
            return id
        }
}
