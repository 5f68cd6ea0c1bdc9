/*
 * Builds the home screen toolbar, with a logo, a language icon, login and register buttons for
 * guests, and balance and currency with a refresh icon for signed-in users. initViews loads images
 * and styles the login and register buttons from a theme JSON once their height is measured. It
 * also sets fixed dp sizes, wires click handlers and starts collecting the balance flow. Balance
 * results drive a spin of the refresh icon and rewrite the balance and currency text, and tapping
 * refresh sets firstLoad so the next Loading result spins again. Each onResume reapplies guest or
 * user visibility from LoginManager.
 */
package org.sytavik.wbpalmstar.uex11818.origin_c.view.home

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import hx.ActivityBindingFactory
import hx.BaseBindingFragment
import hx.BindingMode
import com.fuzh.vnsx3.vnsxv3.databinding.HomeToolbarBinding
import delegate.LazyProperty
import delegate.getValue
import display.DensityUtils
import yj.ColorResolver
import yj.DispatcherProvider
import yj.ImageLoadUtils
import ext.JsonHelper
import yj.LayoutParamsHelper
import ext.collectWithLifecycle
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.origin_c.model.ThemeCConfigData
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.appearance.AppConfig as ActivityProvider
import wm.AppColors
import ss.ButtonAnimator
import util.FileUtils
import util.MessageNavigator
import app.common.NavigationHelper as NavigationUtil
import app.common.formatAmount
import viewmodel.GameViewModel
import viewmodel.HomeMenuViewModelV2
import viewmodel.MainViewModel
import viewmodel.ThemeFileStore
import app.account.AppViewModelFactory
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class HomeToolbarFragment : BaseBindingFragment<HomeToolbarBinding>() {

    /**
     * The activity is the ViewModelProvider owner, so this yields the activity's instance, shared
     * with other fragments of that activity; requireActivity throws if this is read before the
     * fragment is attached.
     */
    private val mainViewModel: MainViewModel by AppViewModelFactory.getInstance().let { factory ->
        LazyProperty {
            ViewModelProvider(
                requireActivity(),
                factory
            ).get(MainViewModel::class.java)
        }
    }

    /**
     * Same activity-scoped lookup; here it is used only to switch the home menu to its HOME
     * category when the logo is tapped.
     */
    private val homeMenuViewModel: HomeMenuViewModelV2 by AppViewModelFactory.getInstance().let { factory ->
        LazyProperty {
            ViewModelProvider(
                requireActivity(),
                factory
            ).get(HomeMenuViewModelV2::class.java)
        }
    }

    /**
     * The refresh icon asks this view model to reload the balance, but the results are read back
     * from UserDataManager.userBalanceFlow, not from this object.
     */
    private val gameViewModel: GameViewModel by AppViewModelFactory.getInstance().let { factory ->
        LazyProperty {
            ViewModelProvider(
                requireActivity(),
                factory
            ).get(GameViewModel::class.java)
        }
    }

    override val binding: HomeToolbarBinding by LazyProperty {
        ActivityBindingFactory.create(
            this@HomeToolbarFragment,
            HomeToolbarBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }

    /**
     * One full turn of the refresh icon over 1000 ms; it is built on first use and reads binding,
     * so it must not be touched before the views exist.
     */
    private val rotateAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(binding.ivRefresh, "rotation", 0f, 360f).apply {
            duration = 1000
        }
    }

    /**
     * Gate for the spin: only a Loading result seen while this is true starts rotateAnimator, and
     * that result clears it, so repeated Loading emissions do not restart the turn until refresh
     * is tapped again.
     */
    private var firstLoad = true

    /**
     * Read and parsed once, on first access, so a theme file that changes afterwards is not picked
     * up; the value is null when ThemeFileStore has no file or the parse yields null.
     */
    private val themeConfig: ThemeCConfigData? by lazy {
        val themeFile = ThemeFileStore.themeFile.value
        if (themeFile != null) {
            val content = FileUtils.readText(themeFile)
            val themConfig = JsonHelper.fromJson(content, ActivityProvider.gson(), ThemeCConfigData::class.java)
            if (themConfig != null) {
                // The orientation is recomputed from the direction string only when the entry
                // already has an orientation; a missing direction falls back to "horizontal".
                themConfig.toolbar?.registerBg?.let { item ->
                    if (item.orientation != null) {
                        item.setOrientationFromAngle(item.direction ?: "horizontal")
                    }
                }
                // The login background takes its direction from the register background
                themConfig.toolbar?.loginBg?.let { item ->
                    if (item.orientation != null) {
                        item.setOrientationFromAngle(themConfig.toolbar?.registerBg?.direction ?: "horizontal")
                    }
                }
            }
            themConfig
        } else {
            null
        }
    }

    override fun initViews(binding: HomeToolbarBinding) {

        ImageLoadUtils.loadImage(binding.ivLogo, ApiUrl.logoUrl)

        val language = AppConfigManager.xLang
        // The drawable is looked up by name built from the language code, so a code such as "en"
        // needs a drawable named ic_language_en.
        binding.ivLanguage.setImageResource(
            ColorResolver.getResourceId(binding.ivLanguage.context, "drawable", "ic_language_${language}")
        )

        try {
            // doOnPreDraw waits until the view is laid out so view.height is real; a radius of
            // half the height gives rounded pill ends, e.g. a 72 px tall button gets a 36 px
            // radius.
            binding.tvLogin.doOnPreDraw { view ->
                try {
                //Login
                if (!themeConfig?.toolbar?.loginBg?.colors.isNullOrEmpty()) {
                    val gradientDrawable = GradientDrawable()
                    gradientDrawable.shape = GradientDrawable.RECTANGLE
                    gradientDrawable.cornerRadius = view.height / 2f
                    gradientDrawable.orientation = themeConfig?.toolbar?.loginBg?.orientation ?: GradientDrawable.Orientation.TOP_BOTTOM
                    // Two or more colors give a gradient along the theme orientation, or top to
                    // bottom if none is set; a single color gives a solid fill.
                    if ((themeConfig?.toolbar?.loginBg?.colors?.size ?: 0) > 1) {
                        gradientDrawable.colors = themeConfig?.toolbar?.loginBg?.colors?.map { Color.parseColor(it) }?.toIntArray() ?: IntArray(0)
                    } else {
                        gradientDrawable.setColor(Color.parseColor(themeConfig?.toolbar?.loginBg?.colors?.get(0)))
                    }
                    view.background = gradientDrawable
                }
                val textColor = themeConfig?.toolbar?.loginBg?.textColor
                if (!textColor.isNullOrEmpty()) {
                    // Color.parseColor throws on a malformed string and the catch below logs it; a
                    // bad background color also skips this text color step, leaving the layout
                    // default.
                    binding.tvLogin.setTextColor(Color.parseColor(themeConfig?.toolbar?.loginBg?.textColor ?: ""))
                } else {
                    // Without a theme text color the app palette color is used; with no context
                    // the color becomes 0, which is fully transparent.
                    binding.tvLogin.setTextColor(context?.getColor(AppColors.loginText) ?: 0)
                }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            binding.tvRegister.doOnPreDraw { view ->
                try {
                //Register
                if (!themeConfig?.toolbar?.registerBg?.colors.isNullOrEmpty()) {
                    // The image background is hidden only when the theme supplies colors;
                    // otherwise it stays as the register button's look and also opens registration
                    // when tapped.
                    binding.ivRegisterBg.isVisible = false
                    val gradientDrawable = GradientDrawable()
                    gradientDrawable.shape = GradientDrawable.RECTANGLE
                    gradientDrawable.cornerRadius = view.height / 2f
                    gradientDrawable.orientation = themeConfig?.toolbar?.registerBg?.orientation ?: GradientDrawable.Orientation.TOP_BOTTOM
                    if ((themeConfig?.toolbar?.registerBg?.colors?.size ?: 0) > 1) {
                        gradientDrawable.colors = themeConfig?.toolbar?.registerBg?.colors?.map { Color.parseColor(it) }?.toIntArray() ?: IntArray(0)
                    } else {
                        gradientDrawable.setColor(Color.parseColor(themeConfig?.toolbar?.registerBg?.colors?.get(0)))
                    }
                    view.background = gradientDrawable
                }
                val textColor = themeConfig?.toolbar?.registerBg?.textColor
                if (!textColor.isNullOrEmpty()) {
                    binding.tvRegister.setTextColor(Color.parseColor(themeConfig?.toolbar?.registerBg?.textColor ?: ""))
                } else {
                    binding.tvRegister.setTextColor(context?.getColor(AppColors.registerText) ?: 0)
                }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Every size below is a dp value converted by the extensions at the end of this file, so
        // it scales with screen density.
        applyDimens(binding)
        bindClickListeners(binding)
        observeUserBalance()
    }

    private fun applyDimens(binding: HomeToolbarBinding) {
        // Toolbar background
        LayoutParamsHelper.setSize(binding.viewToolbarBackground, height = 48.dp<Int>())
        // Logo
        binding.ivLogo.apply {
            // 34.5 is a Double and goes through Double.dp; at density 2 it becomes 69 px.
            LayoutParamsHelper.setSize(this, height = 34.5.dp<Int>())
            LayoutParamsHelper.setMargins(
                this,
                marginStart = 10.dp<Int>()
            )
        }
        // Register
        binding.tvRegister.apply {
            LayoutParamsHelper.setSize(this, height = 24.dp<Int>())
            LayoutParamsHelper.setMargins(this, end = 8.dp<Int>())
            setPadding(8.dp<Int>(), 0, 8.dp<Int>(), 0)
            // The text size is set in pixels computed from dp, so it follows density but not the
            // user's font scale setting.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                14.dp<Float>()
            )
        }
        // Register background
        binding.ivRegisterBg.apply {
            LayoutParamsHelper.setSize(this, height = 24.dp<Int>())
        }
        // Login
        binding.tvLogin.apply {
            LayoutParamsHelper.setSize(this, height = 24.dp<Int>())
            LayoutParamsHelper.setMargins(this, end = 4.dp<Int>())
            setPadding(8.dp<Int>(), 0, 8.dp<Int>(), 0)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                14.dp<Float>()
            )
        }
        // Language
        binding.ivLanguage.apply {
            LayoutParamsHelper.setSize(this, width = 24.dp<Int>(), height = 24.dp<Int>())
            LayoutParamsHelper.setMargins(this, end = 10.dp<Int>())
        }
        // Message
        binding.ivMessage.apply {
            LayoutParamsHelper.setSize(this, width = 32.dp<Int>(), height = 32.dp<Int>())
            LayoutParamsHelper.setMargins(this, end = 7.dp<Int>())
        }
        // Currency
        binding.tvCurrency.apply {
            LayoutParamsHelper.setMargins(
                this,
                marginTop = 3.dp<Int>(),
                end = 8.dp<Int>()
            )
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.dp<Float>())
        }
        // RefreshBalance
        binding.ivRefresh.apply {
            LayoutParamsHelper.setSize(this, width = 12.dp<Int>(), height = 12.dp<Int>())
        }
        // Balance
        binding.tvBalance.apply {
            LayoutParamsHelper.setMargins(
                this,
                end = 4.dp<Int>(),
                marginTop = 2.dp<Int>()
            )
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                12.dp<Float>()
            )
        }
    }

    private fun bindClickListeners(binding: HomeToolbarBinding) {
        binding.ivLogo.setOnClickListener {
            ButtonAnimator.animateClick(it)
            homeMenuViewModel.selectCategory(HomeFirstLevelMenuCategory.Main.HOME(true))
        }
        binding.ivRefresh.setOnClickListener {
            ButtonAnimator.animateClick(it)
            // Resetting the gate lets the Loading result that follows this reload start the spin
            // again.
            firstLoad = true
            gameViewModel.refreshBalance()
        }
        binding.ivRegisterBg.setOnClickListener {
            ButtonAnimator.animateClick(it)
            NavigationUtil.openRegister(context)
        }
        binding.tvRegister.setOnClickListener {
            ButtonAnimator.animateClick(it)
            NavigationUtil.openRegister(context)
        }
        binding.tvLogin.setOnClickListener {
            ButtonAnimator.animateClick(it)
            NavigationUtil.openLogin(context, true)
        }
        binding.ivMessage.setOnClickListener {
            ButtonAnimator.animateClick(it)
            MessageNavigator.open(context)
        }
    }

    private fun observeUserBalance() {
        // The balance flow is shared through UserDataManager, so reloads started elsewhere also
        // drive the spin and text here while this fragment collects.
        UserDataManager.userBalanceFlow.collectWithLifecycle(this) { result ->
            when (result) {
                RepoApiResult.Loading -> {
                    if (firstLoad) {
                        rotateAnimator.start()
                    }
                    firstLoad = false
                }

                is RepoApiResult.Success -> {
                    rotateAnimator.resume()
                    // The text is taken from UserDataManager.money and AppConfigManager.currency,
                    // not from the Success payload.
                    binding.tvBalance.text = UserDataManager.money.formatAmount()
                    binding.tvCurrency.text = AppConfigManager.currency
                }

                is RepoApiResult.Error -> {
                    rotateAnimator.resume()
                }

                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a login or logout done on another screen is shown on return.
        observeLoginState()
    }

    fun observeLoginState() {
        // Each call launches a new one-shot coroutine; withResumed waits until the lifecycle is at
        // least RESUMED and runs its block on the main thread, and lifecycleScope cancels it if
        // the fragment is destroyed first.
        lifecycleScope.launch(DispatcherProvider.get()) {
            withResumed {
                binding.apply {
                    // The two groups are exclusive: guests see login and register, while signed-in
                    // users see the balance and currency.
                    authGroup.isVisible = !LoginManager.isLogin
                    userGroup.isVisible = LoginManager.isLogin
                    tvBalance.text = UserDataManager.money.formatAmount()
                    tvCurrency.text = AppConfigManager.currency
                }
            }
        }
    }
}

// Converts a dp value to pixels in the requested number type; positive values below one pixel become one.
private inline fun <reified T : Number> Int.dp(): T {
    // Float and Double return the raw product, while Int and Long round it, e.g. 12 dp at density
    // 2.75 gives 33 px, 0.3 px gives 1 and 0 stays 0; any other Number type throws
    // IllegalStateException.
    val px = this * DensityUtils.density()
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Mirrors Int.dp for fractional dp values, which keep their fraction until the final rounding; 0.2
 * dp at density 3 is 0.6 px and becomes 1 as an Int.
 */
private inline fun <reified T : Number> Double.dp(): T {
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px.toFloat() as T
        Double::class -> px as T
        Int::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt() as T
        Long::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
