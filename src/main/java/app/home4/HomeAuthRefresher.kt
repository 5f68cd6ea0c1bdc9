/*
 * Refreshes the home toolbar's login-dependent views from shared singleton managers, so each call
 * shows whatever state they hold at that moment. A call first has the fragment refresh its login
 * visibility, then toggles the auth and user groups, writes the formatted balance and currency,
 * loads the themed menu icon images and tints the icon if a menu color is configured.
 */
package app.home4

import android.graphics.Color
import android.view.View
import app.appearance.AppConfig
import app.appearance.ThemeManager
import app.common.MoneyFormatter
import fx.ImageLoader
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain no-argument callback is
 * expected.
 */
internal class HomeAuthRefresher(
    private val fragment: HomeToolbarFragment,
) : () -> Unit {
    override fun invoke() {
        val binding = fragment.binding
        fragment.refreshLoginVisibility()
        // Shown only when registration is open and nobody is logged in; if registration is closed
        // and the user is logged out, this and the user group are both gone.
        binding.authGroup.visibility =
            if (AppConfigManager.isRegisterOpen && !LoginManager.isLogin) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.userGroup.visibility =
            if (LoginManager.isLogin) {
                View.VISIBLE
            } else {
                View.GONE
            }
        val moneyText =
            MoneyFormatter.format(
                amount = UserDataManager.money,
            )
        binding.moneyText.text = moneyText
        binding.currencyText.text = AppConfigManager.currency
        // Both images come from the same themed resource path; the close variant is the default
        // and the open variant is the select image.
        ImageLoader.loadImage(
            imageView = binding.menuIcon,
            net = OnlineResourceManager.onlineRes(
                theme = ThemeManager.currentTheme(),
                res = "menu/home_slide",
                drawableName = "ic_menu_close".addSkinColorSuffixWithNoFilter(),
            ),
            select = OnlineResourceManager.onlineRes(
                theme = ThemeManager.currentTheme(),
                res = "menu/home_slide",
                drawableName = "ic_menu_open".addSkinColorSuffixWithNoFilter(),
            ),
        )
        // Tint is applied only when a menu color is set; Color.parseColor throws
        // IllegalArgumentException on a malformed string.
        AppConfig.menuColor?.let { colorValue ->
            binding.menuIcon.setColorFilter(Color.parseColor(colorValue))
        }
    }
}
