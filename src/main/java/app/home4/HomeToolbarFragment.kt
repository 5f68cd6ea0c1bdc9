/*
 * Builds the home screen's top toolbar: a background image or theme color, logo, menu toggle,
 * language icon, login and register buttons, user entry, and a balance with a refresh spinner.
 * setupView sizes the views from the screen density, wires the click handlers and starts
 * collectors tied to the view lifecycle. The balance collector drives a rotation animator and
 * shows the formatted money once a load succeeds. Both the main view model's visibility flow and
 * onHiddenChanged lead to refresh, which resyncs the login-dependent views once the fragment is
 * resumed and asks for fresh money when logged in.
 */
package app.home4

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import hx.BaseBindingFragment
import app.appearance.ThemeManager
import app.appearance.AppConfig
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentHomeToolbarBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import ext.exceptionHandler as appCoroutineContext
import extensions.getResourceId as findResId
import ext.launchCollect
import ext.loadDrawable
import ext.loadImage
import ext.loadSelectorImage
import util.JsonParser
import ext.setMargins
import ext.setSize
import app.common.ConfigLoader
import app.common.formatMoney
import app.common.NavigationHelper
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import app.common.toLogin
import app.common.trackClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffixWithNoFilter
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.origin_c.model.ThemeCConfigData
import display.screenDensity
import app.account.AppViewModelFactory
import app.account.ThirdGameViewModel as GameViewModel
import app.account.HomeMenuViewModelV2
import java.io.File
import app.account.HostViewModel
import viewmodel.MainViewModel
import kotlin.math.roundToInt

open class HomeToolbarFragment : BaseBindingFragment<FragmentHomeToolbarBinding>() {
    /**
     * Scoped to the activity through requireActivity(), so this instance is shared with other
     * fragments of that activity; gameViewModel below is scoped to this fragment alone.
     */
    private val mainViewModel: MainViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(requireActivity(), factory)[MainViewModel::class.java] }
    }
    private val homeMenuViewModel: HomeMenuViewModelV2 by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(requireActivity(), factory)[HomeMenuViewModelV2::class.java] }
    }
    private val gameViewModel: GameViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { ViewModelProvider(this, factory)[GameViewModel::class.java] }
    }
    override val binding: FragmentHomeToolbarBinding by ViewBindingProperty2 {
        FragmentHomeToolbarBinding.inflate(layoutInflater, null, false)
    }

    /**
     * Turns ivRefresh through one full turn in 1000 ms; lazy, so binding.ivRefresh is looked up on
     * first use.
     */
    val rotationAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.ivRefresh, "rotation", 0f, 360f).apply {
            duration = 1000L
        }
    }

    /**
     * Starts true so the first Loading spins the icon; any Loading sets it false, so later Loading
     * emissions don't restart the spin until the refresh click sets it true again.
     */
    private var needCallGetMoneyApi = true

    /**
     * Read once, on first access, from the host theme file; stays null when there is no file or
     * its content is blank. The default Kotlin lazy is synchronized, so the first read on
     * Dispatchers.Default and the reads in doOnPreDraw on the main thread share one parsed result.
     */
    private val themeConfig: ThemeCConfigData? by lazy {
        val hostFile = HostViewModel.themeConfigFile().value as? File
        if (hostFile != null) {
            val content = ConfigLoader.readContent(hostFile)
            val parsedConfig = if (content.isBlank()) null else JsonParser.fromJson(content, AppConfig.gson(), ThemeCConfigData::class.java)
            parsedConfig?.also { config ->
                if (config.toolbar?.register?.gradientAngle != null) {
                    config.toolbar?.register?.setAngle(config.toolbar?.register?.solidColorGradientAngleDirection ?: "horizontal")
                }
                if (config.toolbar?.login?.gradientAngle != null) {
                    config.toolbar?.login?.setAngle(config.toolbar?.login?.solidColorGradientAngleDirection ?: "horizontal")
                }
            }
        } else null
    }

    private fun observeVisibility() {
        // Hidden is passed as !visible, so a true emission runs refresh() through onHiddenChanged.
        mainViewModel.visibleFlow.launchCollect(viewLifecycleOwner) { visible ->
            onHiddenChanged(!visible)
        }
    }

    private fun observeUserBalance() {
        UserDataManager.userBalanceFlow.launchCollect(viewLifecycleOwner) { result ->
            if (result == RepoApiResult.Loading) {
                if (needCallGetMoneyApi) {
                    rotationAnimator.start()
                }
                needCallGetMoneyApi = false
            } else if (result is RepoApiResult.Success<*>) {
                // resume() does not stop a running animator, so a started turn still completes its
                // 1000 ms.
                rotationAnimator.resume()
                binding.tvBalance.text = UserDataManager.money.formatMoney()
                binding.tvCurrency.text = AppConfigManager.getCurrency()
            } else if (result is RepoApiResult.Error) {
                rotationAnimator.resume()
            }
        }
    }

    override fun FragmentHomeToolbarBinding.setupView() {
        // The drawable is loaded on Dispatchers.Default, and each view change switches back to
        // Main. The theme color is used only when no drawable is found; a null or empty color
        // leaves the layout's own background.
        lifecycleScope.launch(Dispatchers.Default + appCoroutineContext()) {
            val drawable = context?.loadDrawable(OnlineResourceManager.customOnlineRes("bg_home"))
            if (drawable != null) {
                withContext(Dispatchers.Main) {
                    viewToolbarBackground.background = drawable
                }
            } else {
                val bgTopInfoColor = themeConfig?.bgTopInfoColor
                if (!bgTopInfoColor.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        viewToolbarBackground.setBackgroundColor(Color.parseColor(bgTopInfoColor))
                    }
                }
            }
        }
        ivMenu.setOnClickListener { v: View ->
            trackClick(v)
            // Only tells the main view model to dismiss; the menu's selected state comes from
            // firmListViewFlow below.
            mainViewModel.triggerDismiss()
        }
        //设置应用logo
        ivLogo.loadImage(ApiUrl.logoUrl)
        //根据是否非大陆服调整图标
        ivLanguage.isVisible = ThemeManager.currentTheme() != "cn"
        ivLanguage.setImageResource(
            ivLanguage.context.findResId("drawable", "ic_language_${AppConfigManager.getXLang()}"),
        )

        try {
            // 更改登录的背景渐变方向
            tvLogin.doOnPreDraw {
                themeConfig?.toolbar?.login?.gradientAngle?.let { angle ->
                    (tvLogin.background as? GradientDrawable)?.orientation = angle
                }
            }
            // 更改注册的背景渐变方向
            tvRegister.doOnPreDraw {
                themeConfig?.toolbar?.register?.gradientAngle?.let { angle ->
                    (tvRegister.background as? GradientDrawable)?.orientation = angle
                }
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }

        // Sizes and listeners are set before the collectors start, so the first emissions land on
        // views that are already laid out.
        applyLayoutSizes(this)
        bindClickListeners(this)
        observeVisibility()
        //调用余额Flow，实现UI实时更新
        observeUserBalance()

        // The menu icon's selected state follows whether the firm list is showing.
        homeMenuViewModel.firmListViewFlow.launchCollect(viewLifecycleOwner) { isShowing ->
            ivMenu.isSelected = isShowing
        }
    }

    fun applyLayoutSizes(view: FragmentHomeToolbarBinding) {
        // dp 转 px，结果在 0 到 1 之间时按 1px 处理
        fun px(dp: Float): Int {
            // Example: at density 2.625, px(48f) = 126 and px(4f) = 10.5, which rounds to 11.
            val value = screenDensity() * dp
            return (if (value > 0f && value < 1f) 1f else value).roundToInt()
        }

        view.viewToolbarBackground.setSize(height = px(48f))

        view.ivMenu.setSize(px(36f), px(48f))

        view.ivMenu.setPadding(
            px(12f),
            px(12f),
            0,
            px(12f),
        )

        // Computed in Double for the 34.5 dp height, with the same clamp to 1 px; at density 2 it
        // gives 69 px.
        val logoHeight = screenDensity() * 34.5
        view.ivLogo.setSize(height = (if (logoHeight > 0.0 && logoHeight < 1.0) 1.0 else logoHeight).roundToInt())
        view.ivLogo.setMargins(left = px(8f))

        view.tvRegister.setSize(height = px(24f))
        view.tvRegister.setMargins(right = px(8f))
        view.tvRegister.setPadding(
            px(8f),
            0,
            px(8f),
            0,
        )
        // Text sizes are raw pixels from density times the given value, so they do not follow the
        // user's font scale.
        view.tvRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenDensity() * 14f)

        view.ivEntry.setSize(height = px(24f))

        view.tvLogin.setSize(height = px(24f))
        view.tvLogin.setMargins(right = px(4f))
        view.tvLogin.setPadding(
            px(8f),
            0,
            px(8f),
            0,
        )
        view.tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenDensity() * 14f)

        view.ivLanguage.setSize(px(24f), px(24f))
        view.ivLanguage.setMargins(right = px(10f))

        view.ivUserEntry.setSize(px(32f), px(32f))
        view.ivUserEntry.setMargins(right = px(7f))

        view.tvCurrency.setMargins(top = px(3f), right = px(8f))
        view.tvCurrency.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenDensity() * 10f)

        view.ivRefresh.setSize(px(12f), px(12f))
        view.tvBalance.setSize(height = px(15f))
        view.tvBalance.setMargins(top = px(2f), right = px(4f))
        view.tvBalance.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenDensity() * 12f)
        //若界面适配导致TextView超出限定的宽度将自动缩小字号进行适配
        view.tvBalance.setAutoSizeTextTypeUniformWithConfiguration(1, px(12f), 1, TypedValue.COMPLEX_UNIT_PX)
    }

    fun bindClickListeners(view: FragmentHomeToolbarBinding) {
        // Each listener records the click with trackClick before acting.
        view.ivLogo.setOnClickListener { v ->
            trackClick(v)
            homeMenuViewModel.selectHomeCategory(HomeFirstLevelMenuCategory.Main.HOME(true))
        }

        view.ivRefresh.setOnClickListener { v ->
            trackClick(v)
            // The flag is set before refreshMoney, so the next Loading emission starts the spin.
            needCallGetMoneyApi = true
            gameViewModel.refreshMoney()
        }

        view.ivEntry.setOnClickListener { v ->
            trackClick(v)
            // activity may be null once the fragment is detached; the entry is then not opened.
            activity?.let { NavigationHelper.openEntry(it) }
        }

        view.tvLogin.setOnClickListener { v ->
            trackClick(v)
            context?.toLogin(true)
        }

        view.tvRegister.setOnClickListener { v ->
            trackClick(v)
            NavigationHelper.openRegister(context)
        }

        view.ivUserEntry.setOnClickListener { v ->
            trackClick(v)
            NavigationHelper.navigate(context, NavPage.Main.Mine)
        }
    }

    open fun refreshLoginVisibility() {
        // Open for subclasses. The login button is shown only while logged out.
        binding.tvLogin.visibility = if (!LoginManager.isLogin()) View.VISIBLE else View.GONE
    }

    /**
     * 同步UI与登录状态，在生命周期达到 RESUMED 时刷新
     */
    fun observeResumeState() {
        // Each call launches a new one-shot job. withResumed runs its block once, at the moment
        // the lifecycle is at least RESUMED, right away if it already is; it does not run again on
        // later resumes.
        lifecycleScope.launch(appCoroutineContext()) {
            withResumed {
                val toolbarBinding = binding
                refreshLoginVisibility()
                // The register and login group shows only when registration is open and nobody is
                // logged in; userGroup is the logged-in counterpart.
                toolbarBinding.authGroup.isVisible = AppConfigManager.isRegisterOpen() && !LoginManager.isLogin()
                toolbarBinding.userGroup.isVisible = LoginManager.isLogin()
                toolbarBinding.tvBalance.text = UserDataManager.money.formatMoney()
                toolbarBinding.tvCurrency.text = AppConfigManager.getCurrency()
                // Two skinned menu icons, ic_menu_close and ic_menu_open, from the online
                // home_slide resources, set as the selector images.
                toolbarBinding.ivMenu.loadSelectorImage(
                    OnlineResourceManager.onlineRes(
                        theme = ThemeManager.currentTheme(),
                        res = "menu/home_slide",
                        drawableName = addSkinColorSuffixWithNoFilter("ic_menu_close"),
                    ),
                    OnlineResourceManager.onlineRes(
                        theme = ThemeManager.currentTheme(),
                        res = "menu/home_slide",
                        drawableName = addSkinColorSuffixWithNoFilter("ic_menu_open"),
                    ),
                )
                // The tint is applied only when a menu color is configured.
                AppConfig.menuColor?.let { color ->
                    toolbarBinding.ivMenu.setColorFilter(Color.parseColor(color))
                }
            }
        }
    }

    /** The main screen's refresh (after a login): the login state again, and a user's balance from the backend. */
    override fun refresh() {
        // The view resync is queued first; the money request is sent only for a logged-in user,
        // and its result reaches the UI through observeUserBalance.
        observeResumeState()
        if (LoginManager.isLogin()) gameViewModel.refreshMoney()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reached both from real hide and show changes and from the visibility flow; a hidden
        // fragment does nothing.
        if (!hidden) {
            refresh()
        }
    }
}
