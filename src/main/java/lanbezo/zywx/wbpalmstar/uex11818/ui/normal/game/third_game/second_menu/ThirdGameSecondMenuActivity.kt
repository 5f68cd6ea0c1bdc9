/*
 * Shows the games of one third-party game firm in a three-column grid that can be searched by
 * English name, and starts a login for the game the user taps. The firm code from the intent
 * selects the initial list in the shared mutable thirdDicts. updateList reads the header logo and
 * firm name from it, and finishes the screen when it is empty. onCreate must build the adapter in
 * applyTheme before any updateList call. A firm-change flow from the view model swaps thirdDicts
 * for another firm's games. Login results come back through GameViewModel flows, which drive the
 * loading view, error dialogs and ThirdGameLauncher.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.third_game.second_menu

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

import bk.DzBannerAdapter

import bt.AppComponent
import bt.GameViewModel

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityThirdGameSecondMenuBinding

import kotlin.math.roundToInt

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

import lq.ThirdGameSecondMenuAdapter
import lq.ThirdGameSecondMenuViewModel

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import lanbezo.zywx.wbpalmstar.uex11818.data.enum_.BannerType
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.DzBannerManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput.ThirdDict
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.UpdateThirdGameStateEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

import app.appearance.AppConfig as ActivityProvider
import app.appearance.ThemeManager as AppearanceManager

import app.base.BaseActivity

import ss.DeviceInfo
import ss.Dimens
import ss.ResourceHelper
import ss.StatusBarHeight

import tip.SkinFragment

import hx.BindingMode
import hx.ActivityBindingFactory

import display.DensityUtils
import ek.SpacingItemDecoration
import oq.ThirdGameLauncher
import wm.BetResultColors
import wm.BetResultResources
import wm.StringRes
import app.dialog.ConfirmDialog
import yj.DispatcherProvider
import yj.collectWith
import yj.defaultCommit
import yj.getResponsive
import fx.load
import ext.setMargins
import ext.setSize
import yj.setViewPadding
import yj.setWidth
import yj.toResourceName
import delegate.LazyBinding
import delegate.getValue

class ThirdGameSecondMenuActivity : BaseActivity() {
    /**
     * Height given to viewStatusBar in applyTheme, so content starts below the status bar once the
     * layout is drawn fullscreen.
     */
    private val containerHeight: Int by lazy { StatusBarHeight.get(this) }
    /**
     * Defaults to true when the extra is absent; false skips the whole drawer setup.
     */
    private val showMenu: Boolean by lazy { intent.getBooleanExtra("is_show_menu", true) }
    private val firmCode: String? by lazy { intent.getStringExtra("firm_code") }
    private val gameCode: String? by lazy { intent.getStringExtra("game_code") }
    /**
     * Shared backing list for the grid and the search filter; it is empty when the firm has no
     * entry, which makes updateList finish the activity.
     */
    private val thirdDicts: MutableList<ThirdDict> by lazy { GameConfigManager.thirdGameData?.thirdDictMap?.get(firmCode)?.toMutableList() ?: arrayListOf() }
    private val binding by LazyBinding {
        ActivityBindingFactory.create(this, ActivityThirdGameSecondMenuBinding::class.java, BindingMode.INFLATE)
    }
    private val viewModel by LazyBinding { ViewModelProvider(this).get(ThirdGameSecondMenuViewModel::class.java) }
    private val gameViewModel by AppComponent.getInstance().let { factory ->
        LazyBinding { ViewModelProvider(this, factory).get(GameViewModel::class.java) }
    }
    private var smoothScroller: LinearSmoothScroller? = null
    private lateinit var thirdGameSecondMenuAdapter: ThirdGameSecondMenuAdapter
    /**
     * Fades rvGame from fully opaque to invisible over 300 ms; fillAfter is false, so the view
     * snaps back to full opacity when it ends.
     */
    private val expandAnimation = AnimationSet(true).apply {
        addAnimation(AlphaAnimation(1f, 0f).apply {
            fillAfter = false
            duration = 300
        })
    }

    override fun applySkin(skinStyle: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        applyTheme(binding)
        applyLayoutSizes(binding)
        setupListeners(binding)
        // On a firm change, clearing the search text runs the TextWatcher against the old list.
        // The fade and 300 ms scroll then hide the swap while thirdDicts is refilled and the logo,
        // arrow and expand panel are reset.
        viewModel.firmChangedFlow().collectWith(this) {
            binding.etGameName.setText("")
            binding.rvGame.startAnimation(expandAnimation)
            binding.rvGame.smoothScrollBy(
                0, 117.dpToPx(),
                LinearInterpolator(), 300
            )
            thirdDicts.clear()
            thirdDicts.addAll(GameConfigManager.thirdGameData?.thirdDictMap?.get(it) ?: arrayListOf())
            binding.ivLogo.isSelected = false
            binding.vArrow.rotateArrow(false, true)
            binding.layoutExpand.setExpanded(false, true)
            // The 300 ms delay matches the fade and scroll durations, so the grid jumps to the top
            // and rebinds only after they end.
            lifecycleScope.launch(DispatcherProvider.get()) {
                delay(300)
                binding.rvGame.scrollToPosition(0)
                updateList(thirdDicts)
            }
        }
        observeLogin()
        observeResult()
        setupDzView(binding)
    }

    // Converts dp to px; positive values below one pixel are rounded up to one
    private fun Int.dpToPx(): Int {
        val px = this * DensityUtils.density()
        // Example: at density 0.75, 1 dp gives 0.75 px and returns 1. At density 2.0, 117 dp gives
        // 234. Zero stays zero.
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    private fun applyLayoutSizes(b: ActivityThirdGameSecondMenuBinding) {
        // setupDzView runs later in onCreate and may override this 34 by 34 logo size and the
        // search margin.
        b.ivLogo.setSize(34.dpToPx(), 34.dpToPx())
        b.viewSearchBackground.setWidth(34.dpToPx())
        b.viewSearchBackground.setMargins(Dimens.dp(8), Dimens.dp(11), Dimens.dp(16))
    }

    override fun onPause() {
        super.onPause()
        // The banner timer lives only while the activity is resumed, and onResume recreates it
        // with this activity's lifecycle scope.
        DzBannerManager.clearTimer()
    }

    override fun onResume() {
        super.onResume()
        DzBannerManager.createTimer { lifecycleScope }
    }

    /**
     * Rotates about the view's centre: up turns 0 to -180 degrees, down turns -180 back to 0.
     * isSelected records the direction.
     */
    private fun View.rotateArrow(isUp: Boolean, isAnimation: Boolean) {
        isSelected = isUp
        val rotateAnimations = if (isUp) {
            RotateAnimation(
                0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
        } else {
            RotateAnimation(
                -180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        // A zero duration applies the end angle at once. fillAfter keeps that angle after the
        // animation finishes.
        rotateAnimations.duration = if (isAnimation) 100 else 0
        rotateAnimations.fillAfter = true
        startAnimation(rotateAnimations)
    }

    private fun applyTheme(b: ActivityThirdGameSecondMenuBinding) = with(b) {
        // Lets content draw under the status bar, with light icons turned off; viewStatusBar below
        // supplies the matching top space.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(false)
        if (AppearanceManager.currentTheme() == "ph") {
            window.statusBarColor = Color.BLACK
            ivTopBackground.setBackgroundColor(ContextCompat.getColor(baseContext, BetResultColors.i1))
        } else {
            window.statusBarColor = Color.TRANSPARENT
            ivTopBackground.setImageResource(BetResultResources.oa)
        }

        // Only DAY and NIGHT restyle the content; any other appearance keeps the layout's own
        // colours and images.
        when (AppearanceManager.appearanceStyle()) {
            AppearanceStyle.DAY -> {
                layoutContent.setBackgroundColor(ContextCompat.getColor(baseContext, BetResultColors.e1))
                viewSearchBackground.setBackgroundResource(BetResultResources.u0)
                ivSearch.setImageResource(BetResultResources.t4)
                etGameName.setTextColor(Color.BLACK)
                btnClear.setImageResource(BetResultResources.r4)
                ivEmptyHint.load(OnlineResourceManager.staticImgUrl("search_no_data", "png"))
                tvEmptyHint.setTextColor(ContextCompat.getColor(baseContext, BetResultColors.z1))
            }

            AppearanceStyle.NIGHT -> {
                layoutContent.setBackgroundColor(ContextCompat.getColor(baseContext, BetResultColors.f1))
                viewSearchBackground.setBackgroundResource(BetResultResources.v0)
                ivSearch.setImageResource(BetResultResources.u4)
                etGameName.setTextColor(Color.WHITE)
                btnClear.setImageResource(BetResultResources.s4)
                ivEmptyHint.load(OnlineResourceManager.staticImgUrl("search_no_data_night", "png"))
                // Only the night style adds this 16 dp top padding to the empty-hint text.
                tvEmptyHint.setViewPadding(0, 16.dpToPx(), 0, 0)
                tvEmptyHint.setTextColor(ContextCompat.getColor(baseContext, BetResultColors.A1))
            }

            else -> {}
        }

        viewStatusBar.updateLayoutParams<ConstraintLayout.LayoutParams> {
            height = containerHeight
        }

        rvGame.apply {
            smoothScroller = object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            }
            thirdGameSecondMenuAdapter = ThirdGameSecondMenuAdapter(::onItemClick)

            // Three columns, vertical.
            layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            adapter = thirdGameSecondMenuAdapter
            // The guard keeps a second pass from stacking another spacing decoration on top of the
            // first.
            if (itemDecorationCount == 0) addItemDecoration(SpacingItemDecoration(Dimens.dp(8), Dimens.dp(8)))
        }
        setupDrawer(b)
        // First population of the grid; it needs the adapter assigned just above, because
        // thirdGameSecondMenuAdapter is lateinit.
        updateList(thirdDicts)
    }

    private fun setupDrawer(b: ActivityThirdGameSecondMenuBinding) {
        if (isShowMenu().not()) return
        // Starts collecting the user's money flow for this activity's lifetime, only when the menu
        // is shown.
        UserDataManager.userMoney.launchIn(lifecycleScope)
        binding.root.setGestureEnable(true)
        b.btnMenu.isVisible = true
        // Any exception while adding the menu fragment or sizing the drawer is printed and
        // swallowed. The menu button has already been made visible by then.
        try {
            val frameId = binding.flMenuContainer.id
            val fragmentName = ActivityProvider.menuFragmentClass().simpleName
            val fm = supportFragmentManager
            val fragment = SkinFragment.newInstance(true).apply {
                setOnBackClick { binding.drawerLayout.closeDrawers() }
            }
            fm.defaultCommit(fragment, fragmentName, false, null) {
                replace(frameId, fragment, fragmentName)
            }
            val width = DeviceInfo.getScreenWidth()
            // The drawer is widened to the full screen width.
            binding.layoutDrawer.layoutParams.width = width
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun observeResult() {
        // Every non-Loading result, success or error, hides the loading view here; messages are
        // left to observeLogin.
        gameViewModel.gameResultFlow().collectWith(this) {
            if (it is RepoApiResult.Loading) {
                loadingView().setLoading(true)
            } else {
                loadingView().setLoading(false)
            }
        }
    }

    private fun onItemClick(gameData: ThirdDict?) {
        // Tapping the game this screen was opened for returns a true result instead of logging in
        // again. When both codes are null, this branch also finishes.
        if (gameData?.gameCode == gameCode) {
            setResult(true)
            finish()
            return
        }
        gameViewModel.loginThirdGame(this, gameData?.firmType, gameData?.firmCode, gameData?.gameCode)
    }

    /**
     * The dialog has no negative button and can't be cancelled by back or an outside touch; only
     * confirm dismisses it.
     */
    private fun showErrorDialog(activity: ThirdGameSecondMenuActivity, output: ErrorOutput) {
        ConfirmDialog(activity).apply {
            setTitleText(activity.getString(StringRes.w2))
            setMessage(output.msg)
            setNegativeText(null)
            setOnConfirmClick { dismiss() }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }
    }

    private fun observeLogin() {
        gameViewModel.thirdGameLoginFlow().collectWith(this) { res ->
            when (res) {
                is RepoApiResult.Loading -> {
                    loadingView().setLoading(true)
                }

                is RepoApiResult.Success -> {
                    try {
                        loadingView().setLoading(false)
                        val data: ThirdGameLoginOutput? = res.data
                        // A successful response without a body shows a default ErrorOutput.
                        if (data == null) {
                            showErrorDialog(
                                this,
                                ErrorOutput()
                            )
                            return@collectWith
                        }
                        // An unsuccessful body is thrown so that the catch below shows the generic
                        // string; data.msg is not displayed. The same catch covers exceptions from
                        // ThirdGameLauncher.
                        if (data.success != true) {
                            throw Exception(data.msg)
                        }
                        ThirdGameLauncher.launch(
                            this,
                            data.firmType,
                            data.firmCode,
                            data.gameCode,
                            data.msg
                        )
                    } catch (e: Exception) {
                        showErrorDialog(this, ErrorOutput(ResourceHelper.getString(StringRes.Bf)))
                    }
                }

                is RepoApiResult.Error -> {
                    loadingView().setLoading(false)
                    showErrorDialog(this, res.error)
                }

                else -> {
                    loadingView().setLoading(false)
                }
            }
        }
    }

    private fun setupListeners(b: ActivityThirdGameSecondMenuBinding) {
        b.btnBack.setOnClickListener {
            finish()
        }

        // Toggles the drawer, which only has content when setupDrawer ran.
        b.btnMenu.setOnClickListener {
            if (binding.drawerLayout.isDrawerOpen(binding.layoutDrawer)) {
                binding.drawerLayout.closeDrawers()
            } else {
                binding.drawerLayout.openDrawer(binding.layoutDrawer)
            }
        }

        b.btnClear.setOnClickListener {
            // Emptying the text fires the watcher, which restores the full list and hides this
            // button.
            b.etGameName.setText("")
            b.etGameName.clearFocus()
            b.root.context?.getSystemService(InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(b.etGameName.windowToken, 0)
        }

        b.etGameName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                filterThirdDicts(s)
                // The clear button is visible only while the field holds at least one character.
                b.btnClear.isVisible = (s?.length ?: 0) > 0
            }
        })
    }

    private fun filterThirdDicts(text: Editable?) {
        // Empty or null text passes thirdDicts itself, not a copy, so the sort in updateList
        // reorders the shared list in place.
        val filterData = if (text.isNullOrEmpty()) {
            thirdDicts
        } else {
            // Case-insensitive substring match; entries with a null englishName never match.
            // Example: "ro" keeps "Roulette" and "Mega Roll".
            thirdDicts.filter { it.englishName?.contains(text.toString(), true) == true }
                .toMutableList()
        }
        updateList(filterData)
    }

    private fun updateList(list: MutableList<ThirdDict>): Unit = with(binding) {
        // Header data comes from the full list, not the filtered one. A search with no hits shows
        // the empty hint, while an empty firm list closes the screen.
        val gameData = thirdDicts.getOrNull(0)
        if (gameData == null) {
            finish()
            return@with
        }
        tvFirmName.text = GameConfigManager.thirdGameData?.gameFirmMap?.get(gameData.firmCode)?.firmName
        ivLogo.setImageDrawable(
            this@ThirdGameSecondMenuActivity.getResponsive(
                "ic_third_game_${gameData.firmCode?.toResourceName()}_logo_${AppearanceManager.appearanceStyle().theme.lowercase()}"
            )
                ?: ContextCompat.getDrawable(this@ThirdGameSecondMenuActivity, BetResultResources.L1)
        )
        // The image and the text hint share one condition: both are shown only when the list is
        // empty.
        ivEmptyHint.isVisible = list.isEmpty()
        tvEmptyHint.isGone = list.isNotEmpty()
        if (list.size > 1) {
            // Items are ordered by their sort field before the adapter gets the list.
            list.sortBy { it.sort }
        }
        thirdGameSecondMenuAdapter.updateData(list)
    }

    private fun setupDzView(b: ActivityThirdGameSecondMenuBinding) {
        // The expandable logo and the banner appear only when all four hold: theme "ph", a
        // non-empty list, a first entry with category "DZ", and the NIGHT style.
        if (AppearanceManager.currentTheme() != "ph" || thirdDicts.size == 0 || thirdDicts[0].gameCategory != "DZ" || AppearanceManager.appearanceStyle() != AppearanceStyle.NIGHT) return
        b.vArrow.setSize(12.dpToPx(), 12.dpToPx())
        b.vArrow.setMargins(6.dpToPx())
        b.vArrow.isVisible = true
        b.ivLogo.setSize(60.dpToPx(), 40.dpToPx())
        // Each tap flips the logo's selected state and turns the arrow and the expand panel to
        // match it.
        b.ivLogo.setOnClickListener {
            b.ivLogo.isSelected = !b.ivLogo.isSelected
            b.vArrow.rotateArrow(b.ivLogo.isSelected, true)
            b.layoutExpand.setExpanded(b.ivLogo.isSelected, true)
        }
        // A wider left margin makes room for the larger 60 by 40 logo set above.
        b.viewSearchBackground.setMargins(26.dpToPx(), Dimens.dp(11), Dimens.dp(16))
        // The banner adapter class is looked up and instantiated by reflection
        val bannerAdapter = ActivityProvider.dzBannerAdapterClass()
            ?.getConstructor(BannerType::class.java, Boolean::class.javaPrimitiveType)
            ?.newInstance(BannerType.HOME, false) as DzBannerAdapter?
        bannerAdapter?.setActivityProvider { lifecycleScope }
        // When no adapter class is configured, bannerAdapter is null and the banner list is shown
        // with no adapter.
        b.rvBanner.apply {
            isVisible = true
            adapter = bannerAdapter
        }
        // Each notification resubmits the manager's current show data to the banner adapter.
        DzBannerManager.getNotifyFlow().collectWith(this) {
            bannerAdapter?.submitList(DzBannerManager.getShowData())
        }
        // A null firm code is passed on as an empty string.
        viewModel.setFirmCode(firmCode ?: "")
    }

    private fun isShowMenu(): Boolean = showMenu

    /**
     * Delivered on the main thread. Under the "ph" theme the firm update goes to the view model;
     * under any other theme, an update for this screen's firm closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateThirdGameStateEvent) {
        Log.d("三方維護動態更新", "更新${event.gameFirm.firmCode} => ${event.gameFirm.sysOpen}")
        if (AppearanceManager.currentTheme() == "ph") {
            viewModel.updateGameFirm(event.gameFirm)
        } else if (event.gameFirm.firmCode == firmCode) {
            finish()
        }
    }

    companion object
}
