/*
 * Shows the header of a game-routing screen with home, customer-service, close, deposit and
 * withdraw controls, and animates the deposit and withdraw controls into a compact folded row as
 * the app bar collapses. onCreate inflates the binding, then themes the views, wires the clicks,
 * sets pixel sizes, and finally measures positions once layout is done. An app-bar offset listener
 * turns the scroll offset into a fraction, moves each control toward viewTransitionTarget by that
 * fraction and passes the inverse to applyTransitionProgress, which sets alpha, size and text
 * size. Those alpha values also gate the deposit, withdraw and fold click handlers, so the
 * listener's state decides which taps act.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.third_game.router

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.doOnLayout

import com.fuzh.vnsx3.vnsxv3.databinding.ThirdGameRouterBinding

import com.google.android.material.appbar.AppBarLayout

import kotlin.math.abs
import kotlin.math.roundToInt

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

import app.common.JumpUtil as AgentWebNavigator
import app.common.NavigationHelper as NavigationUtil
import navigation.WalletNavigator
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.router.BaseRouterActivity as BaseGameRouterActivity

import yj.ColorResolver
import yj.LayoutParamsHelper

import display.DensityUtils
import app.appearance.ThemeManager as AppearanceManager
import wm.BetResultColors
import wm.BetResultResources
import delegate.LazyBinding
import delegate.getValue

class ThirdGameRouterCollapsableActivity : BaseGameRouterActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate, so every later
     * helper works on the same view tree.
     */
    private val binding: ThirdGameRouterBinding by LazyBinding { ThirdGameRouterBinding.inflate(layoutInflater) }
    private val contentLayout by lazy { binding.layoutContent }

    /**
     * Dimensions are applied before prepareTransition so that the positions read in its doOnLayout
     * block reflect the final sizes and margins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val b = binding
        applyTheme(b)
        initEvents(b)
        applyDimensions(b)
        prepareTransition(b)
    }

    override fun applySkin(skinStyle: String) {
    }

    private fun initEvents(b: ThirdGameRouterBinding) {
        // Home opens the main Home page and then finishes this activity.
        b.containerHome.setOnClickListener {
            NavigationUtil.navigate(this, NavPage.Main.Home())
            finish()
        }
        b.ivCustomerService.setOnClickListener {
            AgentWebNavigator.openService(this)
        }
        b.ivClose.setOnClickListener {
            finish()
        }
        // Deposit and withdraw only react while their icons are fully shown (expanded state)
        b.containerDeposit.setOnClickListener {
            // The icon's alpha is exactly 1 only when applyTransitionProgress last got multiple 1,
            // that is an app-bar offset of 0. Even a small collapse, such as offset -10 of a 200px
            // range (alpha 0.95), makes the tap do nothing.
            if (b.ivDeposit.alpha == 1f) {
                // Opens Home first, then the deposit screen, then finishes this activity; the
                // withdraw handler below follows the same order.
                NavigationUtil.navigate(this, NavPage.Main.Home())
                WalletNavigator.openDeposit(this)
                finish()
            }
        }
        b.containerWithdraw.setOnClickListener {
            if (b.ivWithdraw.alpha == 1f) {
                NavigationUtil.navigate(this, NavPage.Main.Home())
                WalletNavigator.openWithdraw(this)
                finish()
            }
        }
        // Folded icons expand the header again and scroll the content back to the top
        b.ivDepositFold.setOnClickListener { view ->
            if (view.alpha == 1f) {
                // Reached only when the folded icon's alpha is exactly 1, which the fade ramp
                // gives only at multiple 0 (bar fully collapsed). The bar is re-expanded with
                // animation, and the content is scrolled to the top only if it is not already
                // there.
                b.appBarLayout.setExpanded(true, true)
                val scrollView = b.scrollView
                if (scrollView.canScrollVertically(-1)) {
                    scrollView.smoothScrollTo(0, 0)
                }
            }
        }
        // Same behaviour as the deposit fold icon: it acts only when fully collapsed, then expands
        // the bar and scrolls the content up.
        b.ivWithdrawFold.setOnClickListener { view ->
            if (view.alpha == 1f) {
                b.appBarLayout.setExpanded(true, true)
                val scrollView = b.scrollView
                if (scrollView.canScrollVertically(-1)) {
                    scrollView.smoothScrollTo(0, 0)
                }
            }
        }
    }

    /**
     * Every size is given in dp and converted with the device density. For example, at density 3
     * the 157dp top background becomes 471px tall.
     */
    private fun applyDimensions(b: ThirdGameRouterBinding) {
        LayoutParamsHelper.setSize(b.ivTopInfoBg, height = dpToPx(157f))
        LayoutParamsHelper.setMargins(b.containerMain, top = dpToPx(4f))

        LayoutParamsHelper.setSize(b.containerHome, height = dpToPx(30f))
        LayoutParamsHelper.setMargins(b.containerHome, left = dpToPx(12f), top = dpToPx(61f))
        b.containerHome.setPadding(dpToPx(12f), 0, dpToPx(12f), 0)
        LayoutParamsHelper.setSize(b.ivHome, dpToPx(16f), dpToPx(16f))
        LayoutParamsHelper.setMargins(b.tvHome, left = dpToPx(4f))
        // The text size is set in raw pixels from dpToPxF, so the system font scale does not
        // change it. applyTransitionProgress relies on this same unit when it shrinks the text.
        b.tvHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(15f))

        LayoutParamsHelper.setSize(b.ivCustomerService, dpToPx(16f), dpToPx(16f))
        LayoutParamsHelper.setMargins(b.ivCustomerService, right = dpToPx(16f))
        LayoutParamsHelper.setSize(b.ivClose, dpToPx(16f), dpToPx(16f))
        LayoutParamsHelper.setMargins(b.ivClose, right = dpToPx(16f))

        LayoutParamsHelper.setSize(b.containerDeposit, height = dpToPx(62f))
        LayoutParamsHelper.setSize(b.ivDeposit, dpToPx(36f), dpToPx(36f))
        // The drawable is looked up by a name built from the current appearance theme in lower
        // case, so each theme needs its own resource with that name.
        b.ivDeposit.setImageResource(
            ColorResolver.getResourceId(
                baseContext,
                "drawable",
                "ic_third_game_router_deposit_${AppearanceManager.appearanceStyle().theme.lowercase()}"
            )
        )
        b.tvDeposit.visibility = View.VISIBLE
        LayoutParamsHelper.setMargins(b.tvDeposit, left = dpToPx(8f))
        b.tvDeposit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(14f))

        LayoutParamsHelper.setSize(b.containerWithdraw, height = dpToPx(62f))
        LayoutParamsHelper.setSize(b.ivWithdraw, dpToPx(36f), dpToPx(36f))
        b.ivWithdraw.setImageResource(
            ColorResolver.getResourceId(
                baseContext,
                "drawable",
                "ic_third_game_router_withdraw_${AppearanceManager.appearanceStyle().theme.lowercase()}"
            )
        )
        b.tvWithdraw.visibility = View.VISIBLE
        LayoutParamsHelper.setMargins(b.tvWithdraw, left = dpToPx(8f))
        b.tvWithdraw.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(14f))

        b.dividerMiddle.visibility = View.VISIBLE
        // The 0.8dp width uses the Double overload. At density 0.5 it gives 0.4px, which would
        // round to 0, but the helper raises it to 1px so the divider stays visible.
        LayoutParamsHelper.setSize(b.dividerMiddle, dpToPx(0.8), dpToPx(16f))
        LayoutParamsHelper.setSize(b.dividerBottom, height = dpToPx(1f))

        // Fold icons start at 36dp with an 8dp top margin, which matches what
        // applyTransitionProgress produces at multiple 1 (iconSize 36, margin 8 + 4·0).
        LayoutParamsHelper.setSize(b.ivDepositFold, dpToPx(36f), dpToPx(36f))
        LayoutParamsHelper.setMargins(b.ivDepositFold, top = dpToPx(8f))
        LayoutParamsHelper.setSize(b.ivWithdrawFold, dpToPx(36f), dpToPx(36f))
        LayoutParamsHelper.setMargins(b.ivWithdrawFold, top = dpToPx(8f))

        b.layoutContent.setPadding(0, dpToPx(12f), 0, dpToPx(12f))
    }

    private fun applyTheme(b: ThirdGameRouterBinding) {
        // Lets the layout draw under the status bar, so the top background image fills that area.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Only DAY and NIGHT set the status bar, backgrounds and bottom divider. Any other style
        // keeps the layout's defaults, while the name-based lookups below still run for it.
        when (AppearanceManager.appearanceStyle()) {
            AppearanceStyle.DAY -> {
                window.statusBarColor = Color.TRANSPARENT
                WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
                // Day uses an image for the top background, while night uses a solid colour. The
                // bottom divider is shown only in day mode.
                b.ivTopInfoBg.setImageResource(BetResultResources.topInfoBackgroundDay)
                b.dividerBottom.visibility = View.VISIBLE
                b.root.setBackgroundColor(ContextCompat.getColor(baseContext, BetResultColors.backgroundDay))
                b.layoutContent.setBackgroundColor(ContextCompat.getColor(baseContext, BetResultColors.backgroundDay))
            }
            AppearanceStyle.NIGHT -> {
                window.statusBarColor = Color.BLACK
                WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
                b.ivTopInfoBg.setBackgroundColor(
                    ContextCompat.getColor(baseContext, BetResultColors.topInfoBackgroundNight)
                )
                b.dividerBottom.visibility = View.GONE
                b.root.setBackgroundColor(ContextCompat.getColor(baseContext, BetResultColors.backgroundNight))
                b.layoutContent.setBackgroundColor(ContextCompat.getColor(baseContext, BetResultColors.backgroundNight))
            }
            else -> {}
        }
        b.containerHome.setBackgroundResource(
            ColorResolver.getResourceId(
                baseContext,
                "drawable",
                "bg_third_game_router_home_${AppearanceManager.appearanceStyle().theme.lowercase()}"
            )
        )

        // Customer service is shown when at least one service URL is configured
        val customerServiceUrl = AppConfigManager.appConfig.customerServiceUrl
        val customerServiceUrl2 = AppConfigManager.appConfig.customerServiceUrl2
        // The icon is shown if either URL has non-blank text. A null, empty or whitespace-only
        // value counts as missing.
        b.ivCustomerService.visibility =
            if (!customerServiceUrl.isNullOrBlank() || !customerServiceUrl2.isNullOrBlank()) View.VISIBLE else View.GONE
        b.ivCustomerService.setImageResource(
            ColorResolver.getResourceId(
                baseContext,
                "drawable",
                "ic_third_game_router_customer_service_${AppearanceManager.appearanceStyle().theme.lowercase()}"
            )
        )
        b.ivClose.setImageResource(
            ColorResolver.getResourceId(
                baseContext,
                "drawable",
                "ic_third_game_router_close_${AppearanceManager.appearanceStyle().theme.lowercase()}"
            )
        )
        // All three labels share one theme-named colour resource, resolved to an int through
        // ContextCompat.
        b.tvHome.setTextColor(
            ContextCompat.getColor(
                baseContext,
                ColorResolver.getResourceId(
                    baseContext,
                    "color",
                    "third_game_router_text_${AppearanceManager.appearanceStyle().theme.lowercase()}"
                )
            )
        )
        b.tvDeposit.setTextColor(
            ContextCompat.getColor(
                baseContext,
                ColorResolver.getResourceId(
                    baseContext,
                    "color",
                    "third_game_router_text_${AppearanceManager.appearanceStyle().theme.lowercase()}"
                )
            )
        )
        b.tvWithdraw.setTextColor(
            ContextCompat.getColor(
                baseContext,
                ColorResolver.getResourceId(
                    baseContext,
                    "color",
                    "third_game_router_text_${AppearanceManager.appearanceStyle().theme.lowercase()}"
                )
            )
        )
        // The middle divider takes its colour from a theme-named colour resource set as its
        // background.
        b.dividerMiddle.setBackgroundResource(
            ColorResolver.getResourceId(
                baseContext,
                "color",
                "third_game_router_divider_bg_${AppearanceManager.appearanceStyle().theme.lowercase()}"
            )
        )
    }

    /**
     * Returns the view's visible bounds in window-level coordinates. The boolean result of
     * getGlobalVisibleRect is discarded.
     */
    private fun View.globalVisibleRect(): Rect {
        val rect = Rect()
        getGlobalVisibleRect(rect)
        return rect
    }

    /**
     * The block runs once viewTransitionTarget has been laid out. All rects are measured at that
     * moment, while the bar is expanded and no translation has been applied yet, so every distance
     * is measured from the expanded positions.
     */
    private fun prepareTransition(b: ThirdGameRouterBinding) {
        b.viewTransitionTarget.doOnLayout {
            val targetRect = b.viewTransitionTarget.globalVisibleRect()
            val depositRect = b.ivDeposit.globalVisibleRect()
            val withdrawRect = b.ivWithdraw.globalVisibleRect()
            val depositTextRect = b.tvDeposit.globalVisibleRect()
            val withdrawTextRect = b.tvWithdraw.globalVisibleRect()
            val depositFoldRect = b.ivDepositFold.globalVisibleRect()
            val withdrawFoldRect = b.ivWithdrawFold.globalVisibleRect()

            // Distances from each view to the collapsed target position
            val depositDx = targetRect.left - depositRect.right
            // Vertical distance: target top minus the view's top, minus half the view's height,
            // minus 9dp (8dp at night). For example, at density 2 with target top 100, icon top
            // 300 and height 72: 100 - 300 - 36 - 18 = -254px.
            val depositDy = targetRect.top - depositRect.top - b.ivDeposit.height / 2 -
                dpToPx((9 - if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) 1 else 0).toFloat())
            // The deposit controls use their right edge and the withdraw controls their left edge,
            // so when collapsed, deposit sits just left of the target's left edge and withdraw
            // starts at it.
            val withdrawDx = targetRect.left - withdrawRect.left
            val withdrawDy = targetRect.top - withdrawRect.top - b.ivWithdraw.height / 2 -
                dpToPx((9 - if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) 1 else 0).toFloat())
            val depositTextDx = targetRect.left - depositTextRect.right
            val depositTextDy = targetRect.top - depositTextRect.top - b.ivDeposit.height / 2 -
                dpToPx((9 - if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) 1 else 0).toFloat())
            val withdrawTextDx = targetRect.left - withdrawTextRect.left
            val withdrawTextDy = targetRect.top - withdrawTextRect.top - b.ivWithdraw.height / 2 -
                dpToPx((9 - if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) 1 else 0).toFloat())
            // The fold icons are shifted by 27% of their width, deposit to the right and withdraw
            // to the left. For a 72px-wide icon that is 19.44px.
            val depositFoldDx = targetRect.left - depositFoldRect.right + b.ivDepositFold.width * 0.27f
            val depositFoldDy = targetRect.top - depositFoldRect.top - b.ivDepositFold.height / 2 -
                dpToPx((9 - if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) 1 else 0).toFloat())
            val withdrawFoldDx = targetRect.left - withdrawFoldRect.left - b.ivWithdrawFold.width * 0.27f
            val withdrawFoldDy = targetRect.top - withdrawFoldRect.top - b.ivWithdrawFold.height / 2 -
                dpToPx((9 - if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) 1 else 0).toFloat())

            // lastOffset starts at 0, so a first callback at offset 0 is skipped, and any repeated
            // offset is skipped too.
            var lastOffset = 0
            b.appBarLayout.addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    if (lastOffset == verticalOffset) return@OnOffsetChangedListener
                    lastOffset = verticalOffset
                    val totalScrollRange = appBarLayout.totalScrollRange
                    // A zero scroll range would make the fraction below a division by zero, so
                    // nothing is updated.
                    if (totalScrollRange == 0) return@OnOffsetChangedListener
                    // The fraction is 0 when expanded and 1 when fully collapsed. For example,
                    // offset -150 of a 300px range gives 0.5, so applyTransitionProgress gets 0.5
                    // and each view moves half its distance.
                    val fraction = abs(verticalOffset).toFloat() / totalScrollRange
                    applyTransitionProgress(b, 1 - fraction)
                    // Each translation grows in proportion to the collapse, so every control
                    // reaches its full offset only at fraction 1.
                    b.ivDeposit.translationX = depositDx * fraction
                    b.ivDeposit.translationY = depositDy * fraction
                    b.ivWithdraw.translationX = withdrawDx * fraction
                    b.ivWithdraw.translationY = withdrawDy * fraction
                    b.tvDeposit.translationX = depositTextDx * fraction
                    b.tvDeposit.translationY = depositTextDy * fraction
                    b.tvWithdraw.translationX = withdrawTextDx * fraction
                    b.tvWithdraw.translationY = withdrawTextDy * fraction
                    b.ivDepositFold.translationX = depositFoldDx * fraction
                    b.ivDepositFold.translationY = depositFoldDy * fraction
                    b.ivWithdrawFold.translationX = withdrawFoldDx * fraction
                    b.ivWithdrawFold.translationY = withdrawFoldDy * fraction
                }
            )
        }
    }

    /** The fold progress the app-bar offset listener sets (1 expanded, 0 folded). */
    internal fun setFoldProgress(b: ThirdGameRouterBinding, progress: Float) = applyTransitionProgress(b, progress)

    /**
     * multiple runs from 1 (expanded) down to 0 (collapsed), and alpha, sizes and text size are
     * all derived from it on every offset change.
     */
    private fun applyTransitionProgress(b: ThirdGameRouterBinding, multiple: Float) {
        b.ivDeposit.alpha = multiple
        b.ivWithdraw.alpha = multiple
        b.tvDeposit.alpha = multiple
        b.tvWithdraw.alpha = multiple
        b.dividerMiddle.alpha = multiple
        // Folded icons fade in during the last part of the collapse
        b.ivDepositFold.alpha = if (multiple < 0.19999999f) 1 - multiple / 0.19999999f else 0f
        // Same ramp as the deposit fold icon. Multiple 0.1 gives 1 - 0.1/0.2 = 0.5, multiple 0
        // gives exactly 1, and anything from about 0.2 up gives 0.
        b.ivWithdrawFold.alpha = if (multiple < 0.19999999f) 1 - multiple / 0.19999999f else 0f

        val remaining = 1 - multiple
        // The icons shrink from 36dp to 24dp; for example, multiple 0.5 gives 36 - 12·0.5 = 30dp.
        val iconSize = 36 - 12 * remaining
        LayoutParamsHelper.setSize(b.ivDeposit, dpToPx(iconSize), dpToPx(iconSize))
        LayoutParamsHelper.setSize(b.ivWithdraw, dpToPx(iconSize), dpToPx(iconSize))

        // The labels shrink to 0 at full collapse; multiple 0.5 gives 7dp.
        val textSize = 14 * multiple
        b.tvDeposit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(textSize))
        b.tvWithdraw.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(textSize))

        // Fold icons follow iconSize while moving, but at exactly 0 they snap to 30dp instead of
        // 24dp. Their top margin grows from 8dp toward 12dp, then snaps back to 8dp at 0.
        LayoutParamsHelper.setSize(
            b.ivDepositFold,
            if (multiple == 0f) dpToPx(30f) else dpToPx(iconSize),
            if (multiple == 0f) dpToPx(30f) else dpToPx(iconSize)
        )
        LayoutParamsHelper.setMargins(
            b.ivDepositFold,
            top = if (multiple == 0f) dpToPx(8f) else dpToPx(8 + 4 * remaining)
        )
        LayoutParamsHelper.setSize(
            b.ivWithdrawFold,
            if (multiple == 0f) dpToPx(30f) else dpToPx(iconSize),
            if (multiple == 0f) dpToPx(30f) else dpToPx(iconSize)
        )
        LayoutParamsHelper.setMargins(
            b.ivWithdrawFold,
            top = if (multiple == 0f) dpToPx(8f) else dpToPx(8 + 4 * remaining)
        )

        // The divider shrinks from 16dp to 0. Small positive heights are raised to 1px by dpToPx;
        // for example, multiple 0.01 at density 3 gives 0.48px, which becomes 1px. Only multiple 0
        // gives 0px.
        LayoutParamsHelper.setSize(b.dividerMiddle, height = dpToPx(16 * multiple))
    }

    companion object
}

/** Converts dp to px, rounding; positive values below one pixel become one pixel. */
private fun dpToPx(dp: Float): Int {
    // For example, 0.2dp at density 2.75 is 0.55px, which becomes 1px instead of rounding. Zero
    // and negative values round as usual.
    val px = dp * DensityUtils.getDensity()
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

/** Converts dp to px, rounding; positive values below one pixel become one pixel. */
private fun dpToPx(dp: Double): Int {
    // Same rule for Double input: 0.8dp at density 0.5 is 0.4px, which becomes 1px, while 0.0
    // stays 0px.
    val px = DensityUtils.getDensity() * dp
    return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
}

/** Converts dp to px without rounding. */
private fun dpToPxF(dp: Float): Float = dp * DensityUtils.getDensity()
