/*
 * A registration screen that, on each skin change, sets the back button, register button and title
 * line backgrounds from names built with the lowercased skin style.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.register

import app.base.BaseSkinActivity
import viewext.BackgroundAttribute

/**
 * 新版註冊
 */
open class RegisterNewActivity : BaseSkinActivity() {

    override fun applySkin(skinStyle: String) {
        super.applySkin(skinStyle)

        // For style "Dark" this gives "icon_arrow_dark".
        registerBinding().btnBack.BackgroundAttribute("icon_arrow_${skinStyle.lowercase()}")
        registerBinding().btnRegister.BackgroundAttribute("skin_button_capsule_shape_accent_${skinStyle.lowercase()}")
        registerBinding().titleLine.BackgroundAttribute("line_${skinStyle.lowercase()}_gradual")
    }
}
