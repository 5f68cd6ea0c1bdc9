/*
 * An activity that shows a flat overlay menu with home, deposit, withdraw and customer-service
 * shortcuts and a close button. onCreate sets the binding root as content, then runs applyTheme,
 * bindClicks and applyDimens. applyTheme picks day or night window and background colors from
 * ThemeManager's appearance style, then builds per-theme drawable and color resource names from
 * that style's lowercase theme. applyDimens converts every size to pixels through the file-level
 * dp extension, which scales by screen density.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.router

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.appearance.ThemeManager
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.JumpUtil
import app.common.navigateTo
import navigation.WalletNavigator
import delegate.ViewBindingProperty
import delegate.getValue
import res.AppDrawables
import app.res.ColorIds
import display.screenDensity
import extensions.getResourceId
import ext.setMargins
import ext.setSize
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityThirdGameRouterFlatBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

class ThirdGameRouterFlatActivity : BaseRouterActivity() {
    /**
     * The binding comes from FragmentBindingFactory in INFLATE mode; onCreate hands its root to
     * setContentView, so every view the helpers touch belongs to this instance.
     */
    val binding: ActivityThirdGameRouterFlatBinding by ViewBindingProperty { _: BaseRouterActivity ->
        FragmentBindingFactory.create(this, ActivityThirdGameRouterFlatBinding::class.java, BindingMode.INFLATE)
    }

    private val contentLayout by lazy {
        binding.llContent
    }

    /**
     * Skin styles passed here are ignored; colors and icons are set only by applyTheme from
     * onCreate.
     */
    override fun applySkin(skinStyle: String) {
    }

    /**
     * dp() infers its result type from the receiving parameter, so the same literal can become a
     * rounded Int or an unrounded Float.
     */
    fun applyDimens(binding: ActivityThirdGameRouterFlatBinding) {
        binding.ivTopInfoBg.setSize(height = 157.dp())
        binding.llHome.setSize(height = 64.dp(), width = 90.dp())
        binding.llHome.setMargins(top = 64.dp())
        binding.ivHome.setSize(width = 36.dp(), height = 36.dp())
        // The unit is raw pixels because dp() has already scaled the value: at density 3.0,
        // 13.dp() gives 39f, so the text is 39 px.
        binding.tvHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.dp())
        binding.llDeposit.setSize(height = 64.dp(), width = 90.dp())
        binding.ivDeposit.setSize(width = 36.dp(), height = 36.dp())
        binding.tvDeposit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.dp())
        binding.llWithdraw.setSize(height = 64.dp(), width = 90.dp())
        binding.ivWithdraw.setSize(width = 36.dp(), height = 36.dp())
        binding.tvWithdraw.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.dp())
        binding.llCustomerService.setSize(height = 64.dp(), width = 90.dp())
        binding.ivCustomerService.setSize(width = 36.dp(), height = 36.dp())
        binding.tvCustomerService.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.dp())
        binding.ivClose.setSize(width = 32.dp(), height = 32.dp())
        binding.ivClose.setMargins(
            top = 48.dp(),
            end = 4.dp()
        )
        // The same padding on all four sides leaves a 16 dp content area inside the 32 dp close
        // icon.
        val closePadding: Int = 8.dp()
        binding.ivClose.setPadding(closePadding, closePadding, closePadding, closePadding)
        binding.vDivider.setSize(height = 1.dp())
        binding.vDivider.setMargins(top = 16.dp())
        binding.llContent.setPadding(
            0,
            12.dp(),
            0,
            12.dp()
        )
    }

    fun bindClicks(binding: ActivityThirdGameRouterFlatBinding) {
        binding.ivClose.setOnClickListener { finish() }
        binding.llHome.setOnClickListener {
            navigateTo(NavPage.Main.Home())
            finish()
        }
        binding.llDeposit.setOnClickListener {
            // The click acts only when the icon is fully opaque; at any other alpha, for example
            // 0.5f, it does nothing. When it acts, it navigates home, opens deposit and then
            // finishes this activity.
            if (binding.ivDeposit.alpha == 1f) {
                navigateTo(NavPage.Main.Home())
                WalletNavigator.openDeposit(this)
                finish()
            }
        }
        binding.llWithdraw.setOnClickListener {
            // Same opacity rule as deposit: withdraw opens only when the icon alpha is exactly 1f.
            if (binding.ivWithdraw.alpha == 1f) {
                navigateTo(NavPage.Main.Home())
                WalletNavigator.openWithdraw(this)
                finish()
            }
        }
        binding.llCustomerService.setOnClickListener {
            // Unlike the other shortcuts, this one does not finish the activity, so the menu stays
            // open behind the service page.
            JumpUtil.openService(this)
        }
    }

    fun applyTheme(binding: ActivityThirdGameRouterFlatBinding) {
        // Assigning only this flag lets content draw under the status bar and clears any other
        // systemUiVisibility flags.
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        when (ThemeManager.appearanceStyle()) {
            AppearanceStyle.DAY -> {
                this.window.statusBarColor = Color.TRANSPARENT
                // Day uses a transparent bar with dark status icons, while night uses a black bar
                // with light icons.
                WindowInsetsControllerCompat(this.window,this.window.decorView).isAppearanceLightStatusBars = true

                binding.ivTopInfoBg.setImageResource(AppDrawables.topInfoBg)
                binding.vDivider.setBackgroundColor(ContextCompat.getColor(baseContext, ColorIds.dayDivider))
                binding.root.setBackgroundColor(ContextCompat.getColor(baseContext,ColorIds.dayBackground))
                binding.llContent.setBackgroundColor(ContextCompat.getColor(baseContext,ColorIds.dayBackground))
            }

            AppearanceStyle.NIGHT -> {
                this.window.statusBarColor = Color.BLACK
                WindowInsetsControllerCompat(this.window,this.window.decorView).isAppearanceLightStatusBars = false

                // At night the top area gets a solid color instead of the day image.
                binding.ivTopInfoBg.setBackgroundColor(ContextCompat.getColor(baseContext,ColorIds.nightTopBg))
                binding.vDivider.setBackgroundColor(ContextCompat.getColor(baseContext, ColorIds.nightDivider))
                binding.root.setBackgroundColor(ContextCompat.getColor(baseContext,ColorIds.nightBackground))
                binding.llContent.setBackgroundColor(ContextCompat.getColor(baseContext,ColorIds.nightBackground))

            }
        }
        // The row is hidden only when both URLs are null or blank; an empty first URL with a set
        // second URL keeps it visible.
        binding.llCustomerService.visibility =
            if (AppConfigManager.appConfig.customerServiceUrl.isNullOrBlank() && AppConfigManager.appConfig.customerServiceUrl2.isNullOrBlank()) View.GONE else View.VISIBLE
        // Resource names end in the lowercased theme; a theme of "Night" looks up
        // ic_third_game_router_close_night.
        binding.ivClose.setImageResource(getResourceId(baseContext,"drawable","ic_third_game_router_close_${ThemeManager.appearanceStyle().theme.lowercase()}"))

        binding.tvHome.setTextColor(ContextCompat.getColor(baseContext, getResourceId(baseContext,"color","third_game_router_text_${ThemeManager.appearanceStyle().theme.lowercase()}")))
        binding.ivDeposit.setImageResource(getResourceId(baseContext,"drawable","ic_third_game_router_deposit_${ThemeManager.appearanceStyle().theme.lowercase()}"))
        binding.tvDeposit.setTextColor(ContextCompat.getColor(baseContext, getResourceId(baseContext,"color","third_game_router_text_${ThemeManager.appearanceStyle().theme.lowercase()}")))
        binding.ivWithdraw.setImageResource(getResourceId(baseContext,"drawable","ic_third_game_router_withdraw_${ThemeManager.appearanceStyle().theme.lowercase()}"))
        binding.tvWithdraw.setTextColor(ContextCompat.getColor(baseContext, getResourceId(baseContext,"color","third_game_router_text_${ThemeManager.appearanceStyle().theme.lowercase()}")))
        binding.tvCustomerService.setTextColor(ContextCompat.getColor(baseContext, getResourceId(baseContext,"color","third_game_router_text_${ThemeManager.appearanceStyle().theme.lowercase()}")))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before the helpers run, so the views they style, size and wire
        // are already attached.
        setContentView(binding.root)
        applyTheme(binding)
        bindClicks(binding)
        applyDimens(binding)
    }
}

// Scales a dp value by the screen density into the requested number type;
// integral results below one pixel are raised to one.
private inline fun <reified T : Number> Number.dp(): T {
    val px = toFloat() * screenDensity()
    // The type parameter is reified so that T::class can be compared at runtime; any other Number
    // type, such as Short, throws.
    return when (T::class) {
        // Floats stay unrounded, so 13 at density 2.625 gives 34.125f.
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // A positive result under one pixel is raised to one: at density 0.75, 1.dp() gives 0.75
        // px, which becomes 1. Zero stays 0.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
