/*
 * Shows the home screen's top bar: a logo, the balance with its currency, money and coins entries,
 * a recharge button and a refresh icon. onViewCreated wires the views and builds the rotation
 * animator. It then collects the activity-scoped visibility flow and the user balance flow for as
 * long as the view lives. Each time the bar becomes visible, refresh switches the logged-in and
 * logged-out groups, rewrites the balance and recharge colour, and loads a festival toolbar
 * background on an IO coroutine, falling back to a skin background. A refresh click sets
 * isWaitForLoading so that the next Loading result starts the icon spinning.
 */
package home.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.account.AppViewModelFactory
import app.account.ThirdGameViewModel as GameViewModel
import app.account.HomeMenuViewModelV2
import viewmodel.MainViewModel
import ui.style.SkinColors
import kotlin.math.roundToInt
import com.bumptech.glide.Glide
import ext.exceptionHandler
import fx.ImageLoader
import fx.ResourceUtils
import fx.ViewUtils
import ext.collectIn
import delegate.ViewBindingProperty2
import delegate.getValue
import hx.BindingMode
import hx.FragmentBindingFactory
import app.account.HomeMenuViewModel
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.common.ClickTracker
import app.common.DimenUtils as DisplayUtil
import app.common.LoadingHelper
import app.common.NavigationHelper
import app.common.format
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentHomeTopBarBinding
import base.BaseFragment

/**
 * Subclasses BaseFragment and overrides its refresh hook, which runs whenever the bar is shown
 * again.
 */
class HomeTopBarFragment : BaseFragment() {

    // ── View‑binding delegate ────────────────────────────────────────────────
    val binding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, FragmentHomeTopBarBinding::class.java, null, false, BindingMode.INFLATE)
    }

    // ── ViewModels (shared ones are activity‑scoped) ───────────────────────────
    private val mainViewModel by ViewBindingProperty2 { _: Fragment ->
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }
    /**
     * The view model comes from the activity's ViewModelProvider with the shared factory, so other
     * fragments that ask the same activity for HomeMenuViewModel get this same instance.
     */
    private val homeMenuViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory).get(HomeMenuViewModel::class.java)
        }
    }
    private val homeMenuViewModelV2 by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory).get(HomeMenuViewModelV2::class.java)
        }
    }
    private val gameViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory).get(GameViewModel::class.java)
        }
    }

    // ── Rotation animator (spins the refresh icon while the balance loads) ────
    private var rotationAnimator: ObjectAnimator? = null
    /**
     * Starts true so the first Loading result after view creation spins the icon. Any Loading
     * result clears it, so later Loading emissions do not restart the spin until a refresh click
     * sets it again.
     */
    private var isWaitForLoading = true

    // ---------- LIFE‑CYCLE --------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // --- View setup -------------------------------------------------------
        setupViews()

        // --- Animator --------------------------------------------------------
        initRotationAnimator()

        // --- Observe visibility ----------------------------------------------
        mainViewModel.visibleFlow.collectIn(viewLifecycleOwner) {
            // visibleFlow emits true for visible, so the value is negated into a hidden flag; a
            // true emission therefore triggers refresh().
            onHiddenChanged(!it)
        }

        // --- Observe user balance --------------------------------------------
        UserDataManager.userBalanceFlow.collectIn(viewLifecycleOwner) { result ->
            when (result) {
                // The rotation starts only when the flag is set, and the flag is cleared on every
                // Loading result regardless of whether it was set.
                RepoApiResult.Loading -> {
                    if (isWaitForLoading) startRotation()
                    isWaitForLoading = false
                }

                is RepoApiResult.Success -> {
                    resumeRotation()
                    // The text is read from UserDataManager.money, not from the Success payload.
                    binding.tvBalance.text = UserDataManager.money.format()
                    binding.tvCurrency.text = AppConfigManager.currency
                }

                is RepoApiResult.Error -> {
                    resumeRotation()
                }
            }
        }

        // --- View sizing ------------------------------------------------------
        // Sizes between 0 and 1 px are raised to 1 px before rounding
        ViewUtils.setSize(
            binding.ivLogo,
            (140 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt(),
            (35 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
        )
        // Only the left, top and bottom margins are given, each 4 dp converted through
        // DisplayUtil.
        ViewUtils.setMargins(
            binding.ivLogo,
            left = DisplayUtil.dp2px(4),
            top = DisplayUtil.dp2px(4),
            bottom = DisplayUtil.dp2px(4)
        )
        // At density 3.0 the icon comes out as 32.97 rounded to 33 px wide and 27.99 rounded to 28
        // px high.
        ViewUtils.setSize(
            binding.ivMoneyRefresh,
            (DensityUtils.density() * 10.99).let { if (it > 0.0 && it < 1.0) 1.0 else it }.roundToInt(),
            (DensityUtils.density() * 9.33).let { if (it > 0.0 && it < 1.0) 1.0 else it }.roundToInt()
        )
        // At density 2.75 the button is 167.75 rounded to 168 px by 71.5 rounded to 72 px.
        ViewUtils.setSize(
            binding.btnRecharge,
            (61 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt(),
            (26 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
        )

    }

    // ---------- BIND + WIRING ----------------------------------------------

    private fun setupViews() = with(binding) {
        // LOGO
        Glide.with(this@HomeTopBarFragment).load(ApiUrl.logoUrl).into(ivLogo)
        // The colour is also reapplied on every refresh, so a skin change is reflected whenever
        // the bar reappears.
        updateRechargeColor()
        ivLogo.setOnClickListener { onLogoClick(it) }

        // Only the right side gets padding, 4 dp in pixels, for example 12 px at density 3.0.
        tvMoneyEntry.setPadding(
            0, 0, (4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt(), 0
        )
        // The size is given in raw pixels from density alone, so the system font scale does not
        // enlarge this text.
        tvMoneyEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * DensityUtils.density())
        tvMoneyEntry.setOnClickListener { v -> onMoneyClick(tvMoneyEntry, v) }

        tvCoinsEntry.setPadding(
            (4 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt(), 0, 0, 0
        )
        tvCoinsEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * DensityUtils.density())
        tvCoinsEntry.setOnClickListener { v -> onCoinsClick(tvCoinsEntry, v) }

        // Recharge & Refresh
        btnRecharge.setOnClickListener { onRechargeClick(it) }
        ivMoneyRefresh.setOnClickListener { onRefreshClick(it) }
    }

    // ---------- CLICK HANDLERS ---------------------------------------------

    private fun onLogoClick(v: View) {
        ClickTracker.track(v)
        // Both the old and the new menu view models receive the HOME category, each as a
        // separately built instance with runAnimation set to true.
        homeMenuViewModel.selectCategory(
            HomeFirstLevelMenuCategory.Main.HOME(true).also { it.runAnimation = true }
        )
        homeMenuViewModelV2.selectHomeCategory(
            HomeFirstLevelMenuCategory.Main.HOME(true).also { it.runAnimation = true }
        )
    }

    private fun onMoneyClick(textView: TextView, v: View) {
        // The tracked view is the bound tvMoneyEntry, which is the same view the listener receives
        // as v.
        ClickTracker.track(binding.tvMoneyEntry)
        NavigationHelper.navigate(textView.context, NavPage.Main.Fund)
    }

    private fun onCoinsClick(textView: TextView, v: View) {
        ClickTracker.track(binding.tvCoinsEntry)
        NavigationHelper.navigate(textView.context, NavPage.Others.Product)
    }

    private fun onRechargeClick(v: View) {
        ClickTracker.track(binding.btnRecharge)
        // context is null once the fragment is detached, and in that case the recharge screen is
        // simply not shown.
        context?.run { LoadingHelper.showRecharge(this) }
    }

    private fun onRefreshClick(v: View) {
        ClickTracker.track(binding.ivMoneyRefresh)
        // The flag is set before the reload request so that the Loading emission that follows
        // starts the spin.
        isWaitForLoading = true
        gameViewModel.refreshMoney()
    }

    // ---------- HELPERS -----------------------------------------------------

    override fun refresh() {
        // The login state is read again on each refresh, so logging in or out takes effect the
        // next time the bar is shown.
        if (LoginManager.isLogin) {
            binding.groupLoggedOut.visibility = View.GONE
            binding.groupLoggedIn.visibility = View.VISIBLE
        } else {
            binding.groupLoggedOut.visibility = View.VISIBLE
            binding.groupLoggedIn.visibility = View.GONE
        }
        binding.tvBalance.text = UserDataManager.money.format()
        binding.tvCurrency.text = AppConfigManager.currency
        updateRechargeColor()

        // The bar view is captured on the main thread, and the coroutine uses its context to load
        // the image.
        val profileLogoImage = binding.clTopBar
        // The job runs in the fragment's lifecycleScope on the IO dispatcher, with
        // exceptionHandler attached to catch errors that escape it.
        lifecycleScope.launch(Dispatchers.IO + exceptionHandler()) {
            // Festival background when it loads, otherwise the skin's bar background
            val drawable = runCatching {
                // runCatching turns any loading failure into null, and a null result selects the
                // skin fallback below.
                ImageLoader.loadDrawable(
                    profileLogoImage.context,
                    OnlineResourceManager.staticFestival("xmas", "bg_toolbar_xmas"),
                    true
                )
            }.getOrNull()
            // Switching to Main is needed because the view background must be set on the UI
            // thread.
            withContext(Dispatchers.Main) {
                if (drawable != null) {
                    profileLogoImage.background = drawable
                } else {
                    // The key is built from the lowercased skin style, so a style of "Dark" looks
                    // up "skin_bar_dark".
                    ResourceUtils.setSkinBackground(
                        profileLogoImage,
                        "skin_bar_${SystemSettingsManager.getSkinStyle().lowercase()}"
                    )
                }
            }
        }

    }

    fun initRotationAnimator() {
        // Each start rotates the icon through one full turn over one second; no repeat count is
        // set.
        rotationAnimator = ObjectAnimator.ofFloat(binding.ivMoneyRefresh, "rotation", 0f, 360f).apply {
            duration = 1_000L
        }
    }

    fun resumeRotation() {
        rotationAnimator?.resume()
    }

    fun startRotation() {
        rotationAnimator?.start()
    }

    fun updateRechargeColor() {
        // requireContext throws if the fragment is not attached. SkinColors.primaryColor is passed
        // as a colour resource id.
        binding.btnRecharge.setTextColor(requireContext().resources.getColor(SkinColors.primaryColor))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // refresh runs only when the bar is being shown, both from fragment transactions and from
        // the visibleFlow collector.
        if (!hidden) refresh()
    }


}
