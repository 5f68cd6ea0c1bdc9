/*
 * Builds a full-screen shortcut menu for a third-party game screen, with Home, Deposit, Withdraw
 * and Customer Service entries. onCreate inflates the view binding, then hands it to applyTheme,
 * initEvents and applySizes in that order. The theme step sets the status bar and backgrounds and
 * loads icons and text colours by name from the current appearance style. The size step turns
 * fixed dp values into pixels at runtime and applies them to the same views. Every entry except
 * Customer Service navigates and then closes the activity.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.third_game.router

import ak.c_2
import ak.d_2
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityThirdGameRouterFlatBinding
import display.screenDensity
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import app.appearance.ThemeManager as AppearanceManager
import ss.goChatMainActivity
import ss.gotoDeposit
import ss.gotoWithdraw
import app.common.navigateTo
import wm.R
import yj.ResourceHelper
import ext.setMargins
import ext.setSize
import zj.a_2

class ThirdGameRouterFlatActivity : BaseGameRouterActivity() {

    /**
     * The factory passes the binding class and d_2.INFLATE to c_2.c, and the a_2 delegate holds
     * the result. onCreate reads binding.root first, so the binding exists before any helper runs.
     */
    private val binding: ActivityThirdGameRouterFlatBinding by a_2 {
        c_2.c(this, ActivityThirdGameRouterFlatBinding::class.java, d_2.INFLATE)
    }
    /**
     * This is lazy, so its first access also forces creation of the binding.
     */
    private val contentLayout by lazy { binding.llContent }

    // dp to px; positive values below one pixel are raised to one pixel before rounding
    private fun Int.dp2px(): Int {
        // Worked example: 13 dp at density 2.625 gives 34.125 px, which rounds to 34. Zero and
        // negative inputs skip the one-pixel clamp.
        val px = this * screenDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * The value is left unrounded for text sizes. For example, 13 dp at density 3 gives 39f, which
     * is passed with COMPLEX_UNIT_PX, so the system applies no further scaling.
     */
    private fun Int.dp2pxF(): Float {
        return this * screenDensity()
    }

    /**
     * Pixel sizes set here replace whatever the layout declared. This is why onCreate calls it
     * after the theme and listeners are set.
     */
    private fun applySizes(binding: ActivityThirdGameRouterFlatBinding) {
        val flatTopHigh = 157.dp2px()
        val flatItem = 90.dp2px()
        val flatItemHigh = 64.dp2px()
        val flatImage = 36.dp2px()
        val flatText = 13.dp2pxF()
        val flatBack = 32.dp2px()
        val flatBackTop = 48.dp2px()
        val flatBackRight = 4.dp2px()
        val lineHigh = 1.dp2px()
        val lineTop = 16.dp2px()
        val pad = 12.dp2px()
        val padSmall = 8.dp2px()

        binding.ivTopInfoBg.setSize(height = flatTopHigh)

        binding.llHome.setSize(flatItem, flatItemHigh)
        // Only Home gets a top margin, equal to one item height (64 dp), which pushes the whole
        // column of entries down.
        binding.llHome.setMargins(top = flatItemHigh)
        binding.ivHome.setSize(flatImage, flatImage)
        binding.tvHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, flatText)

        binding.llDeposit.setSize(flatItem, flatItemHigh)
        binding.ivDeposit.setSize(flatImage, flatImage)
        binding.tvDeposit.setTextSize(TypedValue.COMPLEX_UNIT_PX, flatText)

        binding.llWithdraw.setSize(flatItem, flatItemHigh)
        binding.ivWithdraw.setSize(flatImage, flatImage)
        binding.tvWithdraw.setTextSize(TypedValue.COMPLEX_UNIT_PX, flatText)

        binding.llCustomerService.setSize(flatItem, flatItemHigh)
        binding.ivCustomerService.setSize(flatImage, flatImage)
        binding.tvCustomerService.setTextSize(TypedValue.COMPLEX_UNIT_PX, flatText)

        binding.ivClose.setSize(flatBack, flatBack)
        binding.ivClose.setMargins(top = flatBackTop, right = flatBackRight)
        // The 8 dp padding on every side of the 32 dp close button leaves 16 dp for the icon
        // itself.
        binding.ivClose.setPadding(padSmall,padSmall,padSmall,padSmall)

        binding.viewLine.setSize(height = lineHigh)
        binding.viewLine.setMargins(top = lineTop)
        binding.llContent.setPadding(0, pad, 0, pad)
    }

    /**
     * Home, Deposit and Withdraw each navigate to Home first, so any later screen opens on top of
     * Home.
     */
    private fun initEvents(binding: ActivityThirdGameRouterFlatBinding) {
        binding.ivClose.setOnClickListener { finish() }
        binding.llHome.setOnClickListener {
            navigateTo(NavPage.Main.Home())
            finish()
        }
        binding.llDeposit.setOnClickListener {
            // A tap acts only when the icon's alpha is exactly 1f. At any other alpha the tap does
            // nothing and the menu stays open.
            if(binding.ivDeposit.alpha == 1f){
                navigateTo(NavPage.Main.Home())
                gotoDeposit()
                finish()
            }
        }
        binding.llWithdraw.setOnClickListener {
            if(binding.ivWithdraw.alpha == 1f){
                navigateTo(NavPage.Main.Home())
                gotoWithdraw()
                finish()
            }
        }
        // Customer Service does not call finish(), so this menu remains underneath the chat
        // screen.
        binding.llCustomerService.setOnClickListener { goChatMainActivity() }
    }


    private fun applyTheme(binding: ActivityThirdGameRouterFlatBinding) {
        // This flag lets content draw behind the status bar, which the DAY branch makes
        // transparent.
        window.decorView.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Any style other than DAY or NIGHT leaves the status bar and backgrounds at their layout
        // defaults.
        when (AppearanceManager.appearanceStyle()) {
            AppearanceStyle.DAY  ->{
                window.statusBarColor = Color.TRANSPARENT
                WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(true)
                // DAY sets an image on the top view, while NIGHT gives the same view a flat
                // background colour instead.
                binding.ivTopInfoBg.setImageResource(R.drawable.bg_third_game_router_top_day)
                binding.viewLine.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.third_game_router_line_day))
                binding.root.setBackgroundColor(ContextCompat.getColor(baseContext,R.color.third_game_router_main_bg_day))
                binding.llContent.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.third_game_router_main_bg_day))
            }
            AppearanceStyle.NIGHT -> {
                window.statusBarColor = Color.BLACK
                WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(false)
                binding.ivTopInfoBg.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.third_game_router_top_bg_night))
                binding.viewLine.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.third_game_router_line_night))
                binding.root.setBackgroundColor(ContextCompat.getColor(baseContext,R.color.third_game_router_main_bg_night))
                binding.llContent.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.third_game_router_main_bg_night))
            }
            else -> {}
        }
        // The entry is shown when at least one of the two customer-service URLs is non-blank.
        binding.llCustomerService.isVisible = !AppConfigManager.appConfig.customerServiceUrl.isNullOrBlank() ||
                !AppConfigManager.appConfig.customerServiceUrl2.isNullOrBlank()
        // Resource names are built from the lowercased style theme. For example, a theme of "Day"
        // gives ic_third_game_router_close_day, so every style needs matching drawable and colour
        // resources.
        binding.ivClose.setImageResource(ResourceHelper.getIdentifier(baseContext,"drawable","ic_third_game_router_close_${AppearanceManager.appearanceStyle().theme.lowercase()}"))
        binding.tvHome.setTextColor(ContextCompat.getColor(baseContext,ResourceHelper.getIdentifier(baseContext,"color","third_game_router_text_${AppearanceManager.appearanceStyle().theme.lowercase()}")))

        binding.ivDeposit.setImageResource(ResourceHelper.getIdentifier(baseContext,"drawable","ic_third_game_router_deposit_${AppearanceManager.appearanceStyle().theme.lowercase()}"))
        binding.tvDeposit.setTextColor(ContextCompat.getColor(baseContext,ResourceHelper.getIdentifier(baseContext,"color","third_game_router_text_${AppearanceManager.appearanceStyle().theme.lowercase()}")))

        binding.ivWithdraw.setImageResource(ResourceHelper.getIdentifier(baseContext,"drawable","ic_third_game_router_withdraw_${AppearanceManager.appearanceStyle().theme.lowercase()}"))
        binding.tvWithdraw.setTextColor(ContextCompat.getColor(baseContext,ResourceHelper.getIdentifier(baseContext,"color","third_game_router_text_${AppearanceManager.appearanceStyle().theme.lowercase()}")))

        binding.tvCustomerService.setTextColor(ContextCompat.getColor(baseContext,ResourceHelper.getIdentifier(baseContext,"color","third_game_router_text_${AppearanceManager.appearanceStyle().theme.lowercase()}")))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.apply {
            applyTheme(this)
            initEvents(this)
            applySizes(this)
        }
    }

    /**
     * The theme is applied only once, in onCreate, so a style change does not recolour this screen
     * unless code is added here.
     */
    override fun onSkinStyleChanged(skinStyle: String) {
        // 皮肤样式更改时若需要特殊处理可实现
    }

}
