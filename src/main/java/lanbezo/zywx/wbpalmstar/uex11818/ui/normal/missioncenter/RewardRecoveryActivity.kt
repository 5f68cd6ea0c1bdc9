/*
 * Shows a screen for claiming mission rewards: a list of reward items, running award and bonus
 * totals, and a claim-all button, with a MessageDialog layered on top whose dismissal closes the
 * activity. onCreate builds the views and the dialog, wires the click callbacks, starts collecting
 * TaskViewModel's list, totals, state, detail and error flows, then requests a load. Later reloads
 * come from ticks sent into rewardEvents, which pass through a one-second throttle before calling
 * load. Claim results open a RewardDialog whose close reloads. Most styling depends on whether the
 * theme is "ph" and whether the appearance style is DAY or NIGHT.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import adapters.RewardAdapter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import dialog.MessageDialog
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityRewardRecoveryBinding
import delegate.viewBinding
import delegate.getValue
import delegate.viewModel
import dialogs.RewardDialog
import dialogs.RewardHelpDialog
import dialogs.TipDialog
import ext.collectWithLifecycle
import yj.defaultCommit
import ext.coroutineExceptionHandler
import fx.load
import ext.loadDrawable
import ext.resolveColor
import ext.setBackgroundByKey
import ext.setMargins
import ext.setPaddings
import ext.setSize
import ext.setTextColorByKey
import ext.throttle
import ext.updateLayoutSize
import app.common.format
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestRewardData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RewardType
import wm.BetResultColors
import res.FontResources
import res.IdResources
import wm.StringRes
import display.DensityUtils
import hx.BindingMode
import bt.AppComponent
import viewmodel.TaskViewModel
import viewmodel.TaskViewModel.RewardState
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class RewardRecoveryActivity : BaseActivity() {

    private val binding by viewBinding<ActivityRewardRecoveryBinding>(BindingMode.INFLATE)
    private val taskViewModel by viewModel<TaskViewModel>(AppComponent.instance())

    /**
     * Event source for reloads. With the default replay of zero, a value emitted while nothing
     * collects is dropped.
     */
    private val rewardEvents = MutableSharedFlow<Any>()
    /**
     * This single throttled flow goes to the adapter and to the reload collector in onCreate, so
     * events from either side share the same 1000 ms throttle window.
     */
    private val throttledEvents = rewardEvents.throttle(lifecycle, 1000L)
    /**
     * Lazy, so the adapter is built on first access. setupViews, setupClickListeners and the
     * observers all read adapterLazy.value and share that one instance.
     */
    private val adapterLazy = lazy {
        RewardAdapter(throttledEvents)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the setup calls, so binding views and the dialog container used by
        // setupRewardDialog are already in the window.
        setContentView(binding.root)
        setupStatusBar()
        setupRewardDialog()
        applyBackgrounds(binding)
        setupViews(binding)
        setupClickListeners()
        observeRewardList()
        observeRewardState()
        observeRewardValues()
        observeRewardDetails()
        observeRepoErrors()

        // Each throttled tick, from onResume or from the adapter, triggers a fresh load.
        throttledEvents.collectWithLifecycle(this) {
            taskViewModel.load()
        }
        // 自动加载数据
        taskViewModel.load()
    }

    override fun onResume() {
        super.onResume()

        // Sends a tick on every return to the foreground. After the throttle it reaches the
        // collector in onCreate and reloads the list.
        lifecycleScope.launch { rewardEvents.emit(Any()) }
    }

    override fun setupStatusBar() {
        // Lets content draw under the status bar, which is made transparent on the next line.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        // 设置状态栏图标颜色（黑色或白色）
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Dark status bar icons are used only for the "ph" theme in DAY style. Every other
        // combination gets light icons.
        if (AppearanceManager.currentTheme() == "ph" && AppearanceManager.appearanceStyle() == AppearanceStyle.DAY) {
            windowInsetsController.isAppearanceLightStatusBars = true
        } else {
            windowInsetsController.isAppearanceLightStatusBars = false
        }
    }

    private fun applyBackgrounds(binding: ActivityRewardRecoveryBinding) {
        binding.root.apply {
            // For "ph" in NIGHT style, the key gets the appearance suffix and then the skin color
            // suffix. For "ph" in any other style, a fixed day key is used. Other themes use the
            // shared mission_center_background.
            val bgKey = if (AppearanceManager.currentTheme() == "ph") {
                if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix()
                } else {
                    "ph_blue_card_second_bg_day"
                }
            } else {
                "mission_center_background"
            }
            setBackgroundByKey(bgKey)
        }
        binding.viewContentBackground.apply {
            // Unlike the root, the "ph" content background ignores the day/night style and relies
            // only on the suffixes.
            val bgKey = if (AppearanceManager.currentTheme() == "ph") {
                "ph_blue_tab_bg".addAppearanceSuffix().addSkinColorSuffix()
            } else {
                "mission_center_background"
            }
            setBackgroundByKey(bgKey)
        }
    }

    fun setupRewardDialog() {
        val containerId = IdResources.dialog_container
        val simpleName = MessageDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager

        // Reuses a MessageDialog already registered under its class simple name and shows it
        // again. Otherwise it creates one with the recovery message, no cancel button and a help
        // button, and adds it into dialog_container.
        val dialog = (fragmentManager.findFragmentByTag(simpleName) as? MessageDialog)?.also { existing ->
            fragmentManager.defaultCommit(existing, simpleName, false, null) { show(existing) }
        }
            ?: MessageDialog.create(
                getString(StringRes.reward_recovery_message),
                showCancel = false,
                showHelp = true
            ).also { created ->
                fragmentManager.defaultCommit(created, simpleName, false, null) {
                    add(containerId, created, simpleName)
                }
            }

        // The callbacks are assigned on both paths, so a reused dialog gets them as well.
        // Dismissing the dialog closes the whole screen.
        dialog.onDismiss = { finish() }

        dialog.onHelp = { RewardHelpDialog().show(supportFragmentManager, null) }

        loadRuleIcon(dialog)
    }

    private fun setupViews(binding: ActivityRewardRecoveryBinding) {
        binding.rvRewards.apply {
            // 一次性应用所有 padding
            setPaddings(
                16.dp<Int>(),
                20.dp<Int>(),
                16.dp<Int>(),
                0
            )
            adapter = adapterLazy.value
            // 禁用默认的 item 动画
            itemAnimator = null

            // 设置项目间距
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every row except position 0 gets 10dp above it, and the row at itemCount - 1
                    // also gets 16dp below. With 3 items, rows 1 and 2 get the top gap and row 2
                    // also gets the bottom gap.
                    val position = parent.getChildAdapterPosition(view)
                    if (position != 0) outRect.top = 10.dp<Int>()
                    // 底部间距
                    if (position == adapterLazy.value.itemCount - 1) {
                        outRect.bottom = 16.dp<Int>()
                    }
                }
            })
        }

        binding.ivAward.apply {
            setSize(16.dp<Int>(), 16.dp<Int>())
            load(OnlineResourceManager.staticTaskCenter("ic_unit_award"))
        }
        binding.ivBonus.apply {
            setSize(16.dp<Int>(), 16.dp<Int>())
            load(OnlineResourceManager.staticTaskCenter("ic_unit_bonus"))
        }

        binding.tvAward.apply {
            // 设置字体
            applySemiBoldTypeface(600)
            setMargins(left = 4.dp<Int>())
            setTextColorByKey("mission_center_award_text_color".addAppearanceSuffix())
            // The size is given in pixels converted from dp, so the text follows screen density
            // but not the user's font scale. The same applies to the other text sizes here.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }

        binding.tvBonus.apply {
            applySemiBoldTypeface(600)
            setMargins(left = 4.dp<Int>())
            val bonusTextColor = if (AppearanceManager.currentTheme() == "ph") {
                "mission_center_coin_text_color".addAppearanceSuffix()
            } else {
                "mission_center_bonus_text_color".addAppearanceSuffix()
            }
            setTextColorByKey(bonusTextColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }

        binding.tvSeparator.apply {
            updateLayoutSize(width = 14.dp<Int>())
            setMargins(left = 8.dp<Int>(), right = 6.dp<Int>())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }

        // The "ph" theme hides the divider and draws its own panel with only the top corners
        // rounded. Other themes lift groupReward with a 4dp elevation instead.
        binding.viewBottomBackground.updateLayoutSize(height = 109.dp<Int>())
        if (AppearanceManager.currentTheme() == "ph") {
            binding.viewDivider.visibility = View.GONE
            binding.viewBottomBackground.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // GradientDrawable takes x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the top corners get the 12dp radius.
                cornerRadii = floatArrayOf(
                    12.dp<Float>(), 12.dp<Float>(), 12.dp<Float>(), 12.dp<Float>(),
                    0f, 0f, 0f, 0f
                )
                setColor(
                    if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                        // An unresolved skin color falls back to 0, which leaves the panel
                        // transparent.
                        this@RewardRecoveryActivity.resolveColor("ph_blue_tab_bg_night".addSkinColorSuffix()) ?: 0
                    } else {
                        Color.WHITE
                    }
                )
            }
        } else {
            binding.groupReward.elevation = 4.dp<Float>()
        }

        binding.viewBottomMask.apply {
            // The mask is shown only in the "ph" theme and is 110dp tall, 1dp taller than the
            // 109dp bottom background.
            visibility = if (AppearanceManager.currentTheme() == "ph") View.VISIBLE else View.GONE
            updateLayoutSize(height = 110.dp<Int>())
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadii = floatArrayOf(
                    12.dp<Float>(), 12.dp<Float>(), 12.dp<Float>(), 12.dp<Float>(),
                    0f, 0f, 0f, 0f
                )
                setColor(Color.parseColor("#29BCBCBC"))
            }
        }

        binding.tvClaimAll.apply {
            applySemiBoldTypeface(590)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        }

        binding.ivClaimAll.apply {
            // The 21dp corner radius is half of the 42dp height, so both ends of the button are
            // fully round.
            setSize(320.dp<Int>(), 42.dp<Int>())
            setMargins(bottom = 24.dp<Int>())
            shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, 21.dp<Float>())
                .build()
        }

        // The initial styling depends on guest status. observeRewardList repeats this call after
        // every list update.
        binding.updateClaimButton()
    }

    /** Semi-bold text; the "ph" theme uses the app font with the given weight. */
    private fun TextView.applySemiBoldTypeface(phWeight: Int) {
        if (AppearanceManager.currentTheme() == "ph") {
            val fontTypeface = ResourcesCompat.getFont(context, FontResources.app_font)
            // Typeface.create with a numeric weight needs API 28 or later. Older devices get the
            // app font in bold instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                typeface = Typeface.create(fontTypeface, phWeight, false)
            } else {
                setTypeface(fontTypeface, Typeface.BOLD)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            typeface = Typeface.create(typeface, 600, false)
        } else {
            setTypeface(null, Typeface.BOLD)
        }
    }

    private fun ActivityRewardRecoveryBinding.updateClaimButton() {
        tvClaimAll.apply {
            if (AppearanceManager.currentTheme() == "ph") {
                // In "ph", guests get the tertiary text color and signed-in users get white. Other
                // themes always get white.
                if (TaskViewModel.isGuest()) {
                    setTextColorByKey("ph_tertiary_text".addAppearanceSuffix())
                } else {
                    setTextColor(Color.WHITE)
                }
            } else {
                setTextColor(Color.WHITE)
            }
        }

        ivClaimAll.apply {
            // One left-to-right gradient with a 21dp radius is shared by all four cases. Only its
            // colors change from case to case.
            val drawable = GradientDrawable().apply {
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 21.dp<Float>()
            }

            if (AppearanceManager.currentTheme() == "ph") {
                if (TaskViewModel.isGuest()) {
                    // The "ph" guest case uses setColor, which gives a single solid color. The
                    // other cases set two gradient colors.
                    val color = context.resolveColor("ph_all_service_selected_bg".addAppearanceSuffix())
                    drawable.setColor(color ?: 0)
                } else {
                    // In the "ph" member case the right border color comes first, so the gradient
                    // runs from the right-side color at the left edge to the left-side color at
                    // the right edge.
                    val colors = intArrayOf(
                        context.resolveColor("mission_center_main_card_border_right".addSkinColorSuffix()) ?: 0,
                        context.resolveColor("mission_center_main_card_border_left".addSkinColorSuffix()) ?: 0,
                    )
                    drawable.colors = colors
                }
            } else {
                if (TaskViewModel.isGuest()) {
                    //游客 不可以领取奖励
                    drawable.colors = intArrayOf(
                        context.getColor(BetResultColors.guest_gradient_start),
                        context.getColor(BetResultColors.guest_gradient_end)
                    )
                } else {
                    // An unresolved key becomes 0, so that end of the gradient fades to
                    // transparent.
                    val colors = intArrayOf(
                        context.resolveColor("points_mall_btn_gradient_left".addSkinColorSuffix()) ?: 0,
                        context.resolveColor("points_mall_btn_gradient_right".addSkinColorSuffix()) ?: 0
                    )
                    drawable.colors = colors
                }
            }

            background = drawable
        }
    }

    private fun observeRewardList() {
        taskViewModel.rewardList.collectWithLifecycle(this) {
            // With itemAnimator removed in setupViews, list changes appear without animation.
            adapterLazy.value.submitList(it)
            binding.updateClaimButton()
        }
    }

    private fun observeRewardValues() {
        // A null pair passes null for both values into onAwardUpdated.
        taskViewModel.rewardValues.collectWithLifecycle(this) { pair ->
            onAwardUpdated(pair?.first, pair?.second)
        }
    }

    private fun onAwardUpdated(award: Double?, bonus: Double?) {
        // Both totals are formatted with 0 as the first format argument. The bonus is prefixed
        // with the configured currency sign.
        binding.tvAward.text = "${award.format(0, false)}"
        binding.tvBonus.text = "${AppConfigManager.currencySign}${bonus.format(0, false)}"
    }

    private fun onDialogCloseChanged(isClose: Boolean) {
        if (isClose) {
            RewardDialog.newInstance().apply {
                onClose = { finish() }
            }.show(supportFragmentManager, null)
        }
    }

    private fun observeRewardState() {
        taskViewModel.state.collectWithLifecycle(this) {
            when (it) {
                // The loading indicator is switched on here, and every other branch switches it
                // off, so any non-Loading state ends the spinner.
                RewardState.Loading -> {
                    loadingController().setLoading(true)
                }

                is RewardState.Claimed -> {
                    loadingController().setLoading(false)
                    onAwardUpdated(it.award, it.bonus)
                    // The claimed type picks which values the dialog shows: BOTH shows award and
                    // bonus, AWARD only the award, BONUS only the bonus. Closing any of them
                    // reloads the list.
                    val dialog = when (it.rewardType) {
                        RewardType.BOTH -> {
                            RewardDialog.newInstance(award = it.award, bonus = it.bonus).apply {
                                onClose = { taskViewModel.load() }
                            }
                        }

                        RewardType.AWARD -> {
                            RewardDialog.newInstance(award = it.award).apply {
                                onClose = { taskViewModel.load() }
                            }
                        }

                        RewardType.BONUS -> {
                            RewardDialog.newInstance(bonus = it.bonus).apply {
                                onClose = { taskViewModel.load() }
                            }
                        }
                    }
                    dialog.show(supportFragmentManager, null)
                }

                is RewardState.Message -> {
                    loadingController().setLoading(false)
                    RewardDialog.newInstance(
                        failMessage = if (it.text == getString(StringRes.error_default)) {
                            getString(StringRes.error_friendly)
                        } else {
                            it.text
                        }
                    ).show(
                        supportFragmentManager, null
                    )
                }

                else -> {
                    loadingController().setLoading(false)
                }
            }
        }
    }

    private fun observeRewardDetails() {
        taskViewModel.details.collectWithLifecycle(this) {
            when (it) {
                RewardState.Loading -> {
                    loadingController().setLoading(true)
                }

                is RewardState.Detail -> {
                    loadingController().setLoading(false)
                    // Detail shows a single rewardValue, labelled as award or bonus by its type.
                    // Any other type, BOTH included, yields null, and no dialog is shown.
                    when (it.data.rewardTypeEnum) {
                        RewardType.AWARD -> {
                            RewardDialog.newInstance(
                                award = it.data.rewardValue
                            ).apply {
                                onClose = { taskViewModel.load() }
                            }
                        }

                        RewardType.BONUS -> {
                            RewardDialog.newInstance(
                                bonus = it.data.rewardValue
                            ).apply {
                                onClose = { taskViewModel.load() }
                            }
                        }

                        else -> null
                    }?.show(supportFragmentManager, null)
                }

                is RewardState.Message -> {
                    loadingController().setLoading(false)
                    RewardDialog.newInstance(
                        failMessage = if (it.text == getString(StringRes.error_default)) {
                            getString(StringRes.error_friendly)
                        } else {
                            it.text
                        }
                    ).show(
                        supportFragmentManager, null
                    )
                }

                else -> {
                    loadingController().setLoading(false)
                }
            }
        }
    }

    private fun observeRepoErrors() {
        taskViewModel.errors.collectWithLifecycle(this) {
            // Only Error results are handled. Other results reaching this flow are ignored.
            if (it is RepoApiResult.Error) {
                RewardDialog.newInstance(
                    failMessage = if (it.error.msg == getString(StringRes.error_default)) {
                        getString(StringRes.error_friendly)
                    } else {
                        it.error.msg
                    }
                ).show(
                    supportFragmentManager, null
                )

                // Resets both totals to zero, using the same currency-sign prefix as
                // onAwardUpdated.
                binding.tvAward.text = "0"
                binding.tvBonus.text = "${AppConfigManager.currencySign}0"
            }
        }
    }

    private fun loadRuleIcon(dialog: MessageDialog) {
        // The coroutine is tied to the dialog's lifecycle, so it stops when the dialog is
        // destroyed. The drawable loads on IO, and a failure goes to the exception handler,
        // leaving the icon unset.
        dialog.lifecycleScope.launch(Dispatchers.IO + coroutineExceptionHandler()) {
            val ruleDrawable = this@RewardRecoveryActivity.loadDrawable(
                OnlineResourceManager.staticTaskCenter("ic_rule".addAppearanceSuffix())
            )
            // setIcon touches views, so it runs back on the main thread.
            withContext(Dispatchers.Main) { dialog.setIcon(ruleDrawable) }
        }
    }

    private fun setupClickListeners() {
        // A claim from a list row is ignored for guests. Retry starts a load from a
        // Default-dispatcher coroutine.
        adapterLazy.value.setCallbacks(
            RewardAdapter.Callbacks(
                onItem = { message -> TipDialog.newInstance(message).show(supportFragmentManager, null) },
                onClaim = { if (!TaskViewModel.isGuest()) onQuestRewardReceived(it) },
                onRetry = {
                    lifecycleScope.launch(Dispatchers.Default) {
                        taskViewModel.load()
                    }
                }
            )
        )

        // 一键领取按钮点击
        binding.ivClaimAll.setOnClickListener {
            // Guests cannot claim. For signed-in users, the adapter's current selection goes to
            // the view model in one call.
            if (!TaskViewModel.isGuest()) {
                taskViewModel.claimSelected(adapterLazy.value.selected())
            }
        }
    }

    private fun onQuestRewardReceived(data: QuestRewardData) {
        // The claim's outcome arrives through taskViewModel.state and is handled in
        // observeRewardState.
        taskViewModel.claim(data)
    }

}

/** Converts a dp value to pixels in the requested numeric type; positive values below 1px become 1px. */
private inline fun <reified T : Number> Number.dp(): T {
    // Example: 16 dp at density 2.75 gives 44f px.
    val px = toFloat() * DensityUtils.density()
    // The reified T chooses the return type at the call site. Float and Double stay unrounded, Int
    // and Long are rounded, and any other type throws.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Example: 0.2 dp at density 2 is 0.4 px, which is raised to 1f and rounds to 1. Zero and
        // negative values are not raised.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
