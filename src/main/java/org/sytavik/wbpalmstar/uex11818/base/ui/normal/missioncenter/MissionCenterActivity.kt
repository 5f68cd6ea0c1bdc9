/*
 * Runs the mission center screen. It shows task-type tabs, label chips, a quest list, a
 * limited-time quest card, a remaining-count badge and a floating reward-recovery button. onCreate
 * builds and styles the views, then subscribes to TaskViewModel and third-game ViewModel flows.
 * Quest groups arrive as (type, list) pairs: updateQuestList drops bet quests with no playable
 * game, keeps a label selection per task type, and filterQuestsByLabels narrows what the adapter
 * shows. Taps go through handleQuestTap to accept or claim, and redirect events are mapped to
 * navigation targets. Each onResume emits a tick into a one-second throttled flow, which hides the
 * limited-time card once it has expired.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter

import adapter.QuestAdapter
import adapter.TaskLabelAdapter
import adapter.TaskTypeAdapter
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import androidx.recyclerview.widget.RecyclerView
import badge.BadgeView
import badge.IconBadgeView
import badge.TextBadgeView
import app.base.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import app.appearance.ThemeManager
import config.personalInfoActivityClass
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityMissionCenterBinding
import delegate.viewModel as lazyViewModel
import delegate.viewBinding
import delegate.getValue
import display.DensityUtils
import ext.collectOn
import ext.getColorByName
import ext.exceptionHandler
import ext.loadDrawable
import ext.loadImage
import ext.setSkinBackground
import ext.setMargins
import ext.setSize
import extensions.setTextColorByName
import ext.throttle
import yj.defaultCommit as transact
import gamestatus.getFirmStatus
import gamestatus.getLotteryStatus
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.ClickTracker
import app.common.NavigationHelper
import navigation.ResourceProvider
import navigation.WalletNavigator
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.ConditionSubType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.LimitedGameType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoDetailData
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RedirectType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RewardType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskLabel
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskOverallStatus
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.dialog.LimitedGameDialog
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.dialog.MissionCenterResultDialog
import org.sytavik.wbpalmstar.uex11818.common.view.custom.CenterScrollLinearLayoutManager
import recycler.configureScroll
import res.R
import ui.missioncenter.MissionRuleDialog
import rule.QuestIntroductionDialog
import thirdgame.ThirdGameLauncher
import dialog.MessageDialogFragment
import hx.CreateMethod
import app.account.AppViewModelFactory
import app.account.ThirdGameViewModel as GameViewModel
import app.account.TaskViewModel
import ui.mission.MissionCardController

// dp 转 px，(0, 1) 之间的正值至少取 1 像素
private fun dp(value: Number): Int {
    // Converts dp to whole pixels. A positive result below one pixel is raised to 1 so hairlines
    // stay visible: 0.5 at density 1.5 gives 0.75, which becomes 1. Negative input is not clamped,
    // so -43 at density 2 gives -86.
    val px = value.toFloat() * DensityUtils.getDensity()
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

/**
 * Same clamping as the Number version. A Double literal such as 0.5 resolves here because Double
 * is the more specific parameter type, while Int literals use the Number overload.
 */
private fun dp(value: Double): Int {
    val px = DensityUtils.getDensity() * value
    return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
}

/**
 * Unrounded pixel value with no one-pixel floor, used for text sizes and corner radii given in px.
 */
private fun dpF(value: Number): Float = value.toFloat() * DensityUtils.getDensity()

class MissionCenterActivity : BaseActivity() {
    // Both view models are built by the same shared factory instance.
    private val taskViewModel: TaskViewModel by lazyViewModel(AppViewModelFactory.getInstance())
    private val gameViewModel: GameViewModel by lazyViewModel(AppViewModelFactory.getInstance())
    val binding: ActivityMissionCenterBinding by viewBinding(CreateMethod.INFLATE)

    // 限时任务卡片
    private lateinit var flashContentView: MissionCardController
    // End time of the bound limited-time quest, in epoch milliseconds, compared with
    // System.currentTimeMillis in observeTicks. While it is null, ticks do nothing.
    private var questEndDate: Long? = null

    // 剩余次数角标
    private lateinit var remainCountView: BadgeView
    // Id of the limited-time quest last bound to the card. The -1 start value lets the first quest
    // always bind, and repeated emissions of the same id skip rebinding.
    private var lastQuestId: Long = -1L
    // Receives one event per onResume. It has no replay, so collectors only see events emitted
    // after they subscribe.
    private val taskEvents = MutableSharedFlow<Any>()
    // The throttled stream is shared by QuestAdapter and observeTicks, and is tied to this
    // activity's lifecycle.
    private val throttledTaskEvents = taskEvents.throttle(lifecycle, 1000L)

    val labelAdapter by lazy { TaskTypeAdapter() }
    val questAdapter by lazy { QuestAdapter(throttledTaskEvents) }
    val flagAdapter by lazy {
        TaskLabelAdapter {
            // The callback gets no arguments, so it re-reads the saved labels for the current
            // type. This works because flagAdapter is given a new ArrayList holding the same
            // TaskLabel objects that are stored in labelsByTaskId.
            labelsByTaskId[taskViewModel.currentTaskType]?.let { filterQuestsByLabels(it) }
        }
    }

    // Starts true so the first onResume after onCreate does not reload quests that onCreate is
    // already loading.
    private var skipNextResume = true

    // 保存每个任务类型下的标签选中状态
    private val labelsByTaskId: MutableMap<TaskType?, List<TaskLabel>> = mutableMapOf()

    // 当前任务类型下的完整任务列表（用于标签筛选）
    private var currentAllTasks: List<QuestInfoDetailData> = emptyList()

    // 标签数据
    private val labelList = arrayListOf<TaskLabel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The target type must be set before refresh is requested below. A missing extra passes
        // null.
        taskViewModel.setTargetTaskType(intent.getParcelableExtra<TaskType>("intent_key_target_task_type"))
        setupStatusBar()
        setupTitleBar()
        // Order matters: remainCountView and flashContentView are lateinit and are used by
        // observers registered in bindAdapters, so their setup calls come first.
        val missionBinding = binding
        setupBackground(missionBinding)
        setupBanner(missionBinding)
        setupFlashContent(missionBinding)
        setupTaskList(missionBinding)
        setupRemainCountView(missionBinding)
        bindAdapters(missionBinding)
        observeMissionNotify()
        observeThirdGameLogin()
        observeGameLoading()
        observeQuestGroups()
        observeTaskLabels()
        observeErrorMessage()
        // refresh waits until the lifecycle reaches STARTED, while loadQuestInfo is called at
        // once.
        lifecycleScope.launch {
            lifecycle.withStarted {
                taskViewModel.refresh()
            }
        }
        taskViewModel.loadQuestInfo()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The refresh below already reloads, so the next onResume must not call reloadQuests
        // again.
        skipNextResume = true
        taskViewModel.setTargetTaskType(intent.getParcelableExtra<TaskType>("intent_key_target_task_type"))
        taskViewModel.refresh(true)
    }

    // The tick is emitted on every resume, even a skipped one, so an expired limited-time card is
    // hidden when the user returns.
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            taskEvents.emit(Any())
        }
        if (skipNextResume) {
            skipNextResume = false
            return
        }
        // Saved chip selections are dropped so the reloaded lists start again with "ALL" selected.
        labelsByTaskId.clear()
        taskViewModel.reloadQuests()
    }

    override fun finish() {
        super.finish()
        // Releases the view model after the activity finishes, not in onDestroy.
        taskViewModel.release()
    }

    override fun setupStatusBar() {
        // Draws content under the transparent status bar. Dark status icons are used only in the
        // "ph" theme in DAY appearance.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.DAY
    }

    // 标题栏
    fun setupTitleBar() {
        // The title bar is a MessageDialogFragment inside title_container. If one already exists
        // under its tag, for example after recreation, it is shown again instead of being added a
        // second time.
        val containerId = R.id.title_container
        val tag = MessageDialogFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(tag) as? MessageDialogFragment
        val fragment: MessageDialogFragment
        if (existing != null) {
            fragment = existing
            fragmentManager.transact(existing, tag, false, null) { show(existing) }
        } else {
            val created = MessageDialogFragment.newInstance(
                title = getString(R.string.mission_center_title),
                showBackground = false
            )
            fragment = created
            fragmentManager.transact(created, tag, false, null) { add(containerId, created, tag) }
        }
        // Click handlers are set on both paths because the lambdas capture this activity instance.
        fragment.setOnBackClick { finish() }
        fragment.setOnMenuClick { MissionRuleDialog().show(supportFragmentManager, null) }
        loadRuleIcon(fragment)
    }

    // 加载规则按钮图标
    fun loadRuleIcon(fragment: MessageDialogFragment) {
        // Runs on the fragment's lifecycleScope, so the load is cancelled with the fragment. The
        // URL is built and the drawable is fetched on IO, errors go to exceptionHandler, and only
        // setIcon switches to Main.
        fragment.lifecycleScope.launch(Dispatchers.IO + exceptionHandler()) {
            val url = OnlineResourceManager.staticTaskCenter("ic_rule".addAppearanceSuffix())
            val drawable = this@MissionCenterActivity.loadDrawable(url)
            withContext(Dispatchers.Main) {
                fragment.setIcon(drawable)
            }
        }
    }

    fun setupBackground(binding: ActivityMissionCenterBinding) {
        // Picks the skin background name: "ph" at NIGHT gets appearance and skin-color suffixes,
        // "ph" in any other appearance gets a fixed day name, and other themes use the default
        // background.
        binding.root.setSkinBackground(
            if (ThemeManager.currentTheme() == "ph") {
                if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    "ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix()
                } else {
                    "ph_blue_card_second_bg_day"
                }
            } else {
                "mission_center_background"
            }
        )
    }

    fun setupBanner(binding: ActivityMissionCenterBinding) {
        // The minimum height keeps the banner's space while the remote image is still loading.
        binding.ivBanner.minimumHeight = dp(140)
        binding.ivBanner.loadImage(OnlineResourceManager.staticTaskCenter("bg_top".addAppearanceSuffix()))

        binding.tvSlogan.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(18))
            setTextColorByName("mission_center_slogan_text_color".addAppearanceSuffix())
            if (ThemeManager.currentTheme() == "ph") {
                setMargins(left = dp(26), top = dp(24))
                val font = ResourcesCompat.getFont(context, R.font.mission_font)
                // Typeface.create with a numeric weight exists only from API 28. Older devices
                // fall back to bold.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTypeface(Typeface.create(font, 880, false))
                } else {
                    setTypeface(font, Typeface.BOLD)
                }
            } else {
                setMargins(left = dp(28), top = dp(40))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Non-"ph" themes use weight 900 italic on API 28 and above, and plain italic
                    // below it.
                    setTypeface(Typeface.create(typeface, 900, true))
                } else {
                    setTypeface(typeface, Typeface.ITALIC)
                }
            }
        }
    }

    fun setupFlashContent(binding: ActivityMissionCenterBinding) {
        val flashContent = binding.outerFlashContent
        // The 120dp top margin places the card over the banner area.
        flashContent.setMargins(top = dp(120), bottom = dp(8))
        flashContent.setPadding(dp(12), 0, dp(12), 0)
        // The controller is bound to the inner card view and kept in flashContentView so
        // observeFlashQuest can fill it later.
        val controller = MissionCardController()
        controller.bind(binding.flashContent)
        controller.setup(true, true)
        flashContentView = controller
    }

    fun setupTaskList(binding: ActivityMissionCenterBinding) {
        // 任务类型栏背景色
        fun tabBackgroundColor(): Int =
            if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                getColorByName("ph_blue_tab_bg_night".addSkinColorSuffix()) ?: Color.TRANSPARENT
            } else {
                Color.WHITE
            }

        fun setTabBackground(rounded: Boolean) {
            binding.taskTypeBackground.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // cornerRadii holds x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. When rounded, only the two top corners get 8dp and the bottom stays
                // square.
                cornerRadii = floatArrayOf(
                    if (rounded) dpF(8) else 0f, if (rounded) dpF(8) else 0f,
                    if (rounded) dpF(8) else 0f, if (rounded) dpF(8) else 0f,
                    0f, 0f, 0f, 0f
                )
                setColor(tabBackgroundColor())
            }
        }

        binding.taskTypeContainer.setPadding(0, dp(8), 0, 0)
        binding.taskTypeContainer.setBackgroundColor(tabBackgroundColor())
        setTabBackground(true)

        binding.rvTaskType.apply {
            setSize(height = dp(41))
            setFadingEdgeLength(dp(40))
            adapter = labelAdapter
            layoutManager = CenterScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false, 50f)
            // 首尾两项留出左右间距
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Only the first tab gets an 8dp left inset and only the last gets an 8dp
                    // right inset. A single tab gets both. itemCount is read at layout time, so
                    // the insets follow resubmitted lists.
                    val position = parent.getChildAdapterPosition(view)
                    outRect.left = if (position == 0) dp(8) else 0
                    outRect.right = if (position == labelAdapter.itemCount - 1) dp(8) else 0
                }
            })
            // Disabling the item animator stops change animations from flashing when the tab list
            // is resubmitted.
            itemAnimator = null
            configureScroll(1)
        }

        binding.categoryDivider.apply {
            // 0.5 resolves to the Double overload, so the divider is never thinner than one pixel.
            setSize(height = dp(0.5))
            if (ThemeManager.currentTheme() == "ph") {
                setSkinBackground("ph_all_item_divider".addAppearanceSuffix())
            } else {
                setBackgroundColor(Color.parseColor("#66BBBBBB"))
            }
        }

        binding.ivLightTopBorder.apply {
            loadImage(OnlineResourceManager.staticTaskCenter("ic_light_top_border"))
            setMargins(left = dp(5), right = dp(5))
            setSize(height = dp(1))
            // The light top border is shown only in the "ph" theme.
            isVisible = ThemeManager.currentTheme() == "ph"
        }

        binding.tvQuestHeader.apply {
            if (ThemeManager.currentTheme() == "ph") {
                typeface = ResourcesCompat.getFont(context, R.font.mission_font)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(12))
            setPadding(dp(16), dp(8), dp(16), dp(8))
            setBackgroundColor(tabBackgroundColor())
        }

        binding.rvQuest.apply {
            adapter = questAdapter
            itemAnimator = null
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every quest card, including the last, gets an 8dp gap below it.
                    outRect.bottom = dp(8)
                }
            })
        }

        // 悬浮找回按钮
        binding.ivRetrieve.apply {
            setSize(dp(80), dp(68))
            setMargins(right = dp(3), bottom = dp(57))
            loadImage(OnlineResourceManager.staticTaskCenter("ic_floating_btn_retrieve"))
            // Each click is recorded by ClickTracker before RewardRecoveryActivity is opened.
            setOnClickListener { view ->
                ClickTracker.track(view)
                startActivity(Intent(this@MissionCenterActivity, RewardRecoveryActivity::class.java))
            }
        }

        binding.ivRetrieveTitle.apply {
            setSize(dp(70), dp(16))
            setMargins(top = dp(49))
            loadImage(OnlineResourceManager.staticTaskCenter("ic_floating_btn_retrieve_title"))
        }

        binding.tvRetrieveTitle.apply {
            if (ThemeManager.currentTheme() == "ph") {
                val font = ResourcesCompat.getFont(context, R.font.mission_font)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Same API 28 split as the slogan: weight 600 with the custom font, or bold on
                    // older devices.
                    setTypeface(Typeface.create(font, 600, false))
                } else {
                    setTypeface(font, Typeface.BOLD)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setTypeface(Typeface.create(typeface, 600, false))
            } else {
                setTypeface(typeface, Typeface.BOLD)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(8))
        }

        // 找回数量角标
        binding.tvRecoveryCount.apply {
            setSize(height = dp(14))
            setMargins(top = dp(2), right = dp(7))
            setPadding(dp(6), 0, dp(6), 0)
            minimumWidth = dp(14)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // Top corners are 8dp, bottom-right is 9dp and bottom-left is square, so the count
                // badge gets one pointed corner.
                cornerRadii = floatArrayOf(dpF(8), dpF(8), dpF(8), dpF(8), dpF(9), dpF(9), 0f, 0f)
                setColor(Color.parseColor("#FF6533"))
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpF(12))
        }

        binding.rvFlag.apply {
            setMargins(top = dp(10))
            setFadingEdgeLength(dp(40))
            adapter = flagAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each chip gets an 8dp right gap, including the last one.
                    outRect.right = dp(8)
                }
            })
        }
    }

    // 初始化剩余次数显示
    fun setupRemainCountView(binding: ActivityMissionCenterBinding) {
        // The badge class depends on the theme. The generated id lets the ConstraintSet below
        // refer to the view.
        val badgeView: BadgeView =
            if (ThemeManager.currentTheme() == "ph") IconBadgeView(this) else TextBadgeView(this)
        badgeView.id = View.generateViewId()
        // The badge must be added before clone so the cloned set already contains its constraints.
        binding.containerTask.addView(badgeView)
        remainCountView = badgeView

        // Pins the badge's top and start to the parent with theme-specific margins: 66dp and 22dp
        // in "ph", otherwise 86dp and 28dp.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.containerTask)
        constraintSet.connect(
            remainCountView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
            dp(if (ThemeManager.currentTheme() == "ph") 66 else 86)
        )
        constraintSet.connect(
            remainCountView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
            dp(if (ThemeManager.currentTheme() == "ph") 22 else 28)
        )
        constraintSet.applyTo(binding.containerTask)
    }

    fun bindAdapters(binding: ActivityMissionCenterBinding) {
        labelAdapter.setOnItemClick { position: Int, type: TaskType ->
            this@MissionCenterActivity.binding.rvTaskType.smoothScrollToPosition(position)
            taskViewModel.cancelAndRun {
                taskViewModel.loadTasks(type, true)
            }
        }
        // The first callback opens the introduction dialog, and the second routes card taps to
        // handleQuestTap.
        questAdapter.setCallbacks(
            QuestAdapter.Callbacks(
                { introduction: String, questName: String ->
                    QuestIntroductionDialog.newInstance(introduction, questName).show(supportFragmentManager, null)
                },
                { data: QuestInfoDetailData -> handleQuestTap(data) }
            )
        )
        // These observers are registered only after the adapters have their callbacks set.
        observeQuestInfo(binding)
        observeQuestCount(binding)
        observeRecoveryCount(binding)
        observeTicks(binding)
        observeFlashQuest(binding)
        observeTaskTypes(binding)
        observeHeaderTitle(binding)
        observeClaimState(binding)
        observeRedirect(binding)
    }

    // 处理任务卡片点击
    fun handleQuestTap(data: QuestInfoDetailData) {
        // Acts only while questInfo holds a Success, and returns early if the loaded info is
        // marked blocked. A Success with null data still reaches the status check.
        val value = taskViewModel.questInfo.value
        if (value is RepoApiResult.Success) {
            val info = value.data
            if (info != null) {
                val list = info.t
                if (list != null && list.isBlocked) return
            }
            when (data.taskOverallStatusType) {
                // Quests waiting to be taken or done are accepted for logged-in users. Guests see
                // an "unavailable" dialog unless the quest is a first-recharge quest or redirects
                // to recharge; in that case the guest is sent to login.
                TaskOverallStatus.GET_TASK, TaskOverallStatus.TODO -> {
                    if (LoginManager.isGuestLogin()) {
                        if (data.conditionSubTypeFundEnum != ConditionSubType.LIMIT_AMOUNT_FIRST_RECHARGE
                            && data.redirectTypeEnum != RedirectType.RECHARGE
                        ) {
                            MissionCenterResultDialog.newInstance(message = getString(R.string.guest_quest_unavailable))
                                .show(supportFragmentManager, null)
                        } else {
                            NavigationHelper.openLogin(this)
                            return
                        }
                    } else {
                        taskViewModel.acceptQuest(data)
                    }
                }
                // Claimable quests claim their reward. Any other status does nothing.
                TaskOverallStatus.CLAIMABLE -> taskViewModel.claimReward(data)
                else -> return
            }
        }
    }

    // 标签数量大于 2 时显示标签栏和分割线
    fun updateLabelVisibility(count: Int) {
        // Labels include "ALL", so a count of 2 (ALL plus one label) keeps the bar and divider
        // hidden, while 3 shows them. When there is no catalog, 0 is passed.
        binding.rvFlag.isVisible = count > 2
        binding.categoryDivider.isVisible = count > 2
    }

    fun applyContainerLayout(hasFlashQuest: Boolean) {
        if (hasFlashQuest) {
            // New LayoutParams carry zero margins, so this also removes any negative bottom margin
            // set by an earlier call without a limited-time quest.
            binding.containerTask.layoutParams = AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.MATCH_PARENT,
                AppBarLayout.LayoutParams.WRAP_CONTENT
            )
        } else if (ThemeManager.currentTheme() == "ph") {
            // Without a limited-time card, the negative bottom margin pulls the content below up
            // to overlap: 43dp in "ph", 13dp otherwise.
            binding.containerTask.setMargins(bottom = dp(-43))
        } else {
            binding.containerTask.setMargins(bottom = dp(-13))
        }
    }

    // 根据选中的标签过滤任务
    fun filterQuestsByLabels(labels: List<TaskLabel>) {
        val selectedLabels = labels
            .filter { it.isSelected }
            .map { it.questLabel }

        // If "ALL" is selected, the full list is shown regardless of the other chips. Otherwise a
        // quest is shown if its label matches any selected chip, so selecting nothing yields an
        // empty list.
        val filtered = if (selectedLabels.contains("ALL")) {
            currentAllTasks
        } else {
            currentAllTasks.filter { selectedLabels.contains(it.questLabel) }
        }
        questAdapter.submit(filtered)
    }

    // 更新任务列表
    fun updateQuestList(type: TaskType, list: List<QuestInfoDetailData>) {
        // 投注类任务只保留至少有一个可用限定游戏的
        currentAllTasks = list.filter { quest ->
            when (quest.conditionSubTypeFundEnum) {
                ConditionSubType.BET -> {
                    val limitedGame = quest.limitedGame ?: ArrayList()
                    if (limitedGame.isEmpty()) {
                        true
                    } else {
                        limitedGame.any { game ->
                            when (game.limitedGameType) {
                                LimitedGameType.LOTTERY ->
                                    GameConfigManager.getNavGameInfoData()?.games
                                        ?.find { it.gameId == game.gameId } != null
                                LimitedGameType.THIRD ->
                                    getFirmStatus(game.firmCode) != SwitchStatus.CLOSE
                                else -> false
                            }
                        }
                    }
                }
                else -> true
            }
        }

        // Label names are gathered from the unfiltered list, so quests dropped above still
        // contribute their labels. A null label becomes "". The LinkedHashSet removes duplicates
        // and keeps first-seen order, and "ALL" is always present.
        val labels: MutableSet<String> = LinkedHashSet()
        labels.add("ALL")
        for (quest in list) {
            labels.add(quest.questLabel ?: "")
            // Every quest in the raw list is cached, including those dropped by the bet filter.
            taskViewModel.cacheQuest(quest)
        }

        if (labelList.isEmpty()) {
            questAdapter.submit(currentAllTasks)
            updateLabelVisibility(0)
        } else {
            // Keeps catalog entries, in catalog order, whose name is "ALL" or occurs among this
            // type's quests.
            val available = labelList.filter { it.questLabel in labels }
            if (!labelsByTaskId.containsKey(type)) {
                // On the first visit to a type, the labels are copied so each type's selection is
                // separate from the catalog and from other types. "ALL" is preselected and the
                // unfiltered list is shown.
                val currentLabels = available.map { it.copy() }
                // 默认选中 “ALL”
                currentLabels.find { it.questLabel == "ALL" }?.isSelected = true
                labelsByTaskId[type] = currentLabels
                flagAdapter.submit(currentLabels.toCollection(ArrayList()))
                questAdapter.submit(currentAllTasks)
                updateLabelVisibility(currentLabels.size)
            } else {
                // On later visits, the saved selection is restored and reapplied, so switching
                // tabs keeps each type's chips.
                val savedLabels = labelsByTaskId[type]
                if (savedLabels != null) {
                    flagAdapter.submit(savedLabels.toCollection(ArrayList()))
                    filterQuestsByLabels(savedLabels)
                    updateLabelVisibility(savedLabels.size)
                }
            }
        }
        // The quest flag is based on the availability-filtered list, not on what the label filter
        // currently shows.
        taskViewModel.setHasQuests(currentAllTasks.isNotEmpty())
    }

    private fun observeGameLoading() {
        // The loading dialog is shown only for Loading and hidden for every other state.
        gameViewModel.loadingStateFlow.collectOn(this) { result ->
            if (result is RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else {
                loadingDialog.setShowing(false)
            }
        }
    }

    private fun observeThirdGameLogin() {
        // A message-less error falls back to the game_not_available text.
        fun showLoginError(error: ErrorOutput) {
            MissionCenterResultDialog.newInstance(message = error.msg ?: getString(R.string.game_not_available))
                .show(supportFragmentManager, null)
        }

        gameViewModel.loginStateFlow.collectOn(this) { result ->
            if (result is RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else if (result is RepoApiResult.Success) {
                // A Success with success not equal to true, including null, throws into the catch
                // below. Exceptions from launchGame are caught the same way. Both show the generic
                // third-game login failure rather than data.msg.
                try {
                    loadingDialog.setShowing(false)
                    val data = result.data
                    if (data == null) {
                        // An ErrorOutput without a message shows the game_not_available message.
                        showLoginError(ErrorOutput())
                        return@collectOn
                    }
                    if (data.success != true) {
                        throw Exception(data.msg)
                    }
                    with(ThirdGameLauncher) {
                        this@MissionCenterActivity.launchGame(data.firmType, data.firmCode, data.gameCode, data.msg)
                    }
                } catch (e: Exception) {
                    showLoginError(ErrorOutput(ResourceProvider.getString(R.string.third_game_login_failed)))
                }
            } else if (result is RepoApiResult.Error) {
                showLoginError(result.error)
                loadingDialog.setShowing(false)
            } else {
                loadingDialog.setShowing(false)
            }
        }
    }

    // 任务跳转
    fun observeRedirect(binding: ActivityMissionCenterBinding) {
        // Maps a quest to a destination. BET quests with no games go to home. A single game is
        // opened directly if available. Several games open a picker filtered by the same
        // availability rule as updateQuestList. First-recharge quests open recharge, and every
        // other quest goes by its redirect type.
        taskViewModel.redirectEvent.collectOn(this) { quest ->
            val limitedGame = quest.limitedGame
            when (quest.conditionSubTypeFundEnum) {
                ConditionSubType.BET -> {
                    if (limitedGame.isNullOrEmpty()) {
                        NavigationHelper.navigate(
                            this@MissionCenterActivity,
                            NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true))
                        )
                    } else if (limitedGame.size == 1) {
                        val game = limitedGame.first()
                        if (game.limitedGameType == LimitedGameType.LOTTERY) {
                            val navGame = GameConfigManager.getNavGameInfoData()?.games
                                ?.find { it.gameId == game.gameId }
                            if (getLotteryStatus(navGame) == SwitchStatus.OPEN) {
                                // Stores the game code for the lottery page to use. If the id has
                                // no code, the previous lastGameCode is kept.
                                GameConfigManager.lastGameCode = GameConfigManager.getGameCodeByGameId(game.gameId) ?: GameConfigManager.lastGameCode
                                NavigationHelper.navigate(this@MissionCenterActivity, NavPage.Main.LotteryGame())
                            } else {
                                MissionCenterResultDialog.newInstance(message = getString(R.string.game_not_available))
                                    .show(supportFragmentManager, null)
                            }
                        } else if (getFirmStatus(game.firmCode) == SwitchStatus.OPEN) {
                            // ROOT locale keeps uppercasing independent of the device language,
                            // for example the Turkish dotted i.
                            val gameCategory = game.gameCategory?.uppercase(Locale.ROOT)
                            val fishing: HomeFirstLevelMenuCategory = HomeFirstLevelMenuCategory.GameMenu.BY
                            if (gameCategory == fishing.name.uppercase(Locale.ROOT)) {
                                // Fishing and slot categories open the matching home tab with the
                                // firm code in the bundle. Any other category goes through
                                // openThirdGame, whose result arrives in observeThirdGameLogin.
                                NavigationHelper.navigate(
                                    this@MissionCenterActivity,
                                    NavPage.Main.Home(fishing),
                                    bundleOf("third_game_firm_code" to game.firmCode)
                                )
                            } else {
                                val slots: HomeFirstLevelMenuCategory = HomeFirstLevelMenuCategory.GameMenu.DZ
                                if (gameCategory == slots.name.uppercase(Locale.ROOT)) {
                                    NavigationHelper.navigate(
                                        this@MissionCenterActivity,
                                        NavPage.Main.Home(slots),
                                        bundleOf("third_game_firm_code" to game.firmCode)
                                    )
                                } else {
                                    gameViewModel.openThirdGame(
                                        this@MissionCenterActivity, game.firmType, game.firmCode, null
                                    )
                                }
                            }
                        } else {
                            MissionCenterResultDialog.newInstance(message = getString(R.string.game_not_available))
                                .show(supportFragmentManager, null)
                        }
                    } else {
                        val dialog = LimitedGameDialog()
                        dialog.setGames(limitedGame.filter { game ->
                            when (game.limitedGameType) {
                                LimitedGameType.LOTTERY ->
                                    GameConfigManager.getNavGameInfoData()?.games
                                        ?.find { it.gameId == game.gameId } != null
                                LimitedGameType.THIRD ->
                                    getFirmStatus(game.firmCode) != SwitchStatus.CLOSE
                                else -> false
                            }
                        })
                        dialog.show(supportFragmentManager, null)
                    }
                }
                ConditionSubType.LIMIT_AMOUNT_FIRST_RECHARGE -> WalletNavigator.openRecharge(this@MissionCenterActivity)
                else -> when (quest.redirectTypeEnum) {
                    RedirectType.RECHARGE -> WalletNavigator.openRecharge(this@MissionCenterActivity)
                    RedirectType.REGISTER -> NavigationHelper.openRegister(this@MissionCenterActivity)
                    RedirectType.WITHDRAW_EWALLET -> WalletNavigator.openWithdraw(this@MissionCenterActivity, "ewallet")
                    RedirectType.WITHDRAW_BANK -> WalletNavigator.openWithdraw(this@MissionCenterActivity, "bankCard")
                    RedirectType.WITHDRAW_CRYPTO -> WalletNavigator.openWithdraw(this@MissionCenterActivity, "crypto")
                    RedirectType.WITHDRAW_C2C -> WalletNavigator.openWithdraw(this@MissionCenterActivity, "c2cWallet")
                    // Personal information needs a logged-in user, so guests are sent to login
                    // first.
                    RedirectType.PERSONAL_INFORMATION -> {
                        if (LoginManager.isLogin()) {
                            startActivity(Intent(this@MissionCenterActivity, personalInfoActivityClass()))
                        } else {
                            NavigationHelper.openLogin(this@MissionCenterActivity)
                        }
                    }
                    else -> NavigationHelper.navigate(
                        this@MissionCenterActivity,
                        NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true))
                    )
                }
            }
        }
    }

    fun observeQuestInfo(binding: ActivityMissionCenterBinding) {
        taskViewModel.questInfo.collectOn(this) { result ->
            if (result == RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else if (result is RepoApiResult.Error) {
                loadingDialog.setShowing(false)
                // The raw server error text is swapped for a friendlier one, and any other message
                // is shown as is.
                val message = if (result.error.msg == getString(R.string.server_error_message)) {
                    getString(R.string.friendly_error_message)
                } else {
                    result.error.msg
                }
                MissionCenterResultDialog.newInstance(message = message).show(supportFragmentManager, null)
                // doOnLayout runs at once if the badge is already laid out, or after its next
                // layout otherwise.
                remainCountView.doOnLayout {
                    remainCountView.setCount(null)
                }
                // On error the screen is reset: the limited-time card is hidden, the layout is
                // collapsed, both lists are emptied and the recovery button is hidden.
                binding.outerFlashContent.visibility = View.GONE
                applyContainerLayout(false)
                labelAdapter.submit(emptyList())
                questAdapter.submit(emptyList())
                binding.recoveryLayout.visibility = View.GONE
            } else if (result is RepoApiResult.Success) {
                loadingDialog.setShowing(false)
            } else {
                loadingDialog.setShowing(false)
            }
        }
    }

    fun observeTaskLabels() {
        taskViewModel.taskLabels.collectOn(this) { labels ->
            if (labels != null) {
                labelList.clear()
                labelList.addAll(labels)
            }
        }
    }

    // 剩余任务数量
    fun observeQuestCount(binding: ActivityMissionCenterBinding) {
        taskViewModel.questCount.collectOn(this) { count ->
            remainCountView.setCount(count)
        }
    }

    fun observeRecoveryCount(binding: ActivityMissionCenterBinding) {
        taskViewModel.recoveryCount.collectOn(this) { count ->
            binding.recoveryLayout.isVisible = count > 0
            binding.tvRecoveryCount.text = count.toString()
        }
    }

    fun observeHeaderTitle(binding: ActivityMissionCenterBinding) {
        // Errors thrown while collecting the header title go to exceptionHandler.
        taskViewModel.headerTitle.collectOn(this, exceptionHandler()) { title ->
            binding.tvQuestHeader.text = title
        }
    }

    fun observeQuestGroups() {
        taskViewModel.questGroups.collectOn(this) { pair ->
            updateQuestList(pair.first, pair.second)
        }
    }

    fun observeMissionNotify() {
        // Each mission notification from the message service is passed on to the view model.
        UserMessageService.missionNotifyFlow.collectOn(this) { vo ->
            taskViewModel.onQuestCompleted(vo)
        }
    }

    fun observeTaskTypes(binding: ActivityMissionCenterBinding) {
        taskViewModel.taskTypes.collectOn(this) { types ->
            labelAdapter.submit(types)
            lifecycleScope.launch(Dispatchers.Default) {
                val hasTypes = types.isNotEmpty()
                withContext(Dispatchers.Main) {
                    binding.rvTaskType.isVisible = hasTypes
                }
            }
        }
    }

    // 领取奖励结果
    fun observeClaimState(binding: ActivityMissionCenterBinding) {
        taskViewModel.claimState.collectOn(this) { state ->
            when (state) {
                // Loading shows the dialog, and every other state hides it first.
                TaskViewModel.ClaimState.Loading -> loadingDialog.setShowing(true)
                is TaskViewModel.ClaimState.Success -> {
                    loadingDialog.setShowing(false)
                    // Only AWARD and BONUS rewards show a result dialog. Other reward types end
                    // here with the loading dialog already hidden.
                    val dialog = when (state.reward.rewardTypeEnum) {
                        RewardType.AWARD -> MissionCenterResultDialog.newInstance(award = state.reward.rewardValue)
                        RewardType.BONUS -> MissionCenterResultDialog.newInstance(bonus = state.reward.rewardValue)
                        else -> return@collectOn
                    }
                    dialog.show(supportFragmentManager, null)
                }
                is TaskViewModel.ClaimState.Error -> {
                    loadingDialog.setShowing(false)
                    // Same server-error substitution as in observeQuestInfo.
                    val message = if (state.message == getString(R.string.server_error_message)) {
                        getString(R.string.friendly_error_message)
                    } else {
                        state.message
                    }
                    MissionCenterResultDialog.newInstance(message = message).show(supportFragmentManager, null)
                }
                else -> loadingDialog.setShowing(false)
            }
        }
    }

    // 节流后的刷新事件
    fun observeTicks(binding: ActivityMissionCenterBinding) {
        // On each throttled tick, the stored end time is compared with now; equal counts as
        // expired. For example, endDate 5000 with now 5000 hides the card. The tick only hides the
        // card and never shows it again; only observeFlashQuest does that.
        throttledTaskEvents.collectOn(this) {
            lifecycleScope.launch(Dispatchers.Default + exceptionHandler()) {
                val endDate = questEndDate ?: return@launch
                val expired = System.currentTimeMillis() >= endDate
                withContext(Dispatchers.Main) {
                    if (expired) {
                        binding.outerFlashContent.visibility = View.GONE
                    }
                }
            }
        }
    }

    // 限时任务
    fun observeFlashQuest(binding: ActivityMissionCenterBinding) {
        taskViewModel.flashQuest.collectOn(this) { quest ->
            applyContainerLayout(quest != null)
            binding.outerFlashContent.isVisible = quest != null
            if (binding.outerFlashContent.isVisible) {
                // Repeat emissions for the already-bound quest id skip rebinding, so click
                // handlers and the end time stay as they are.
                if (quest != null && lastQuestId == quest.questId) {
                    return@collectOn
                }
                val cardController = flashContentView
                // The view model is told about the quest before the card is bound, and the id is
                // recorded right after.
                taskViewModel.setFlashQuest(quest)
                lastQuestId = quest?.questId ?: 0L
                if (quest == null) {
                    return@collectOn
                }
                // Binds the card, wires introduction and action clicks to the same handlers the
                // list uses, and stores the end time for observeTicks.
                cardController.setData(quest, true)
                cardController.setOnIntroductionClick {
                    QuestIntroductionDialog.newInstance(quest.introduction ?: "", quest.questName ?: "")
                        .show(supportFragmentManager, null)
                }
                cardController.setOnActionClick { handleQuestTap(quest) }
                questEndDate = quest.endDate
            }
        }
    }

    fun observeErrorMessage() {
        // Each error message emitted by the view model opens its own result dialog.
        taskViewModel.errorMessage.collectOn(this) { message ->
            MissionCenterResultDialog.newInstance(message = message).show(supportFragmentManager, null)
        }
    }

    companion object
}
