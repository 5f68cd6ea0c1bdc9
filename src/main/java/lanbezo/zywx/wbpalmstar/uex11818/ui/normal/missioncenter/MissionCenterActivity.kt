package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.missioncenter

import adapter.QuestAdapter
import adapter.TaskTypeAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.doOnLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import anim.BannerAnimator
import app.base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import app.appearance.AppConfig as ActivityProvider
import config.personalInfoActivityClass
import delegate.viewBinding
import delegate.getValue
import delegate.viewModel
import dialog.GameUrlDialog
import dialog.LimitedGameListDialog
import dialog.MissionRuleDialog
import dialog.RewardTipDialog
import ext.applyMargins
import ext.collectWithLifecycle
import yj.defaultCommit
import ext.coroutineErrorHandler
import ext.debounce
import ext.getSkinColor
import ext.loadDrawable
import ext.loadImage
import ext.setMargins
import ext.setSize
import ext.setSkinBackground
import ext.setSkinTextColor
import ext.updateSize
import game.GameLauncher
import header.MissionHeaderController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.common.view.custom.CenterScrollLinearLayoutManager
import lanbezo.zywx.wbpalmstar.uex11818.R
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameLoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ActivityMissionCenterBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import lanbezo.zywx.wbpalmstar.uex11818.model.data.response.ConditionSubType
import lanbezo.zywx.wbpalmstar.uex11818.model.data.response.LimitedGameType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.QuestInfoData
import lanbezo.zywx.wbpalmstar.uex11818.model.data.response.QuestInfoDetailData
import lanbezo.zywx.wbpalmstar.uex11818.model.data.response.RedirectType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.RewardType
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskOverallStatus
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.TaskType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import lanbezo.zywx.wbpalmstar.uex11818.viewmodel.GameViewModel
import lanbezo.zywx.wbpalmstar.uex11818.viewmodel.TaskViewModel
import lanbezo.zywx.wbpalmstar.uex11818.viewmodel.ViewModelOptions
import recycler.configureScrolling
import switches.lotterySwitchStatus
import switches.thirdGameSwitchStatus
import dialog.MessageDialog
import utils.StringProvider
import app.common.navigateTo
import utils.openRecharge
import utils.trackViewClick
import hx.CreateMethod
import widget.DefaultRemainCountView
import widget.PhRemainCountView
import widget.RemainCountView
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * 将 dp 值换算为像素；整数类型时 (0, 1) 之间的值按 1 像素处理。
 */
private inline fun <reified T : Number> dp(value: Number): T {
    // Example: with density 2, dp<Int>(0.3) gives 0.6 px, which is raised to 1. dp<Int>(-13) at
    // density 3 stays -39, because only values strictly between 0 and 1 are raised. Zero stays 0.
    val px = value.toFloat() * DensityUtils.density()
    // Works only because T is reified, so the requested return type can be checked at runtime; any
    // type other than the four listed throws.
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Views created at runtime are kept in fields so that collectors registered later in onCreate can
 * reach them: the remaining-count widget and the header controller held in pendingTaskId.
 */
class MissionCenterActivity : BaseActivity() {

    // ── ViewModel ────────────────────────────────────────────────────────────
    private val taskViewModel by viewModel<TaskViewModel>(ViewModelOptions.defaults())
    private val gameViewModel by viewModel<GameViewModel>(ViewModelOptions.defaults())

    // ── ViewBinding ──────────────────────────────────────────────────────────
    private val binding by viewBinding<ActivityMissionCenterBinding>(CreateMethod.INFLATE)

    private val bannerAnimator by lazy { BannerAnimator(this, 104f, 28f, 1200L, loop = true) }

    private var targetTaskId = -1L

    // ── region 防抖 ───────────────────────────────────────────────────────────
    private val delegates = MutableSharedFlow<Any>()
    /**
     * Every onResume emits into delegates. The flow returned by ext.debounce, with a 1000 ms
     * window tied to the lifecycle, is given to QuestAdapter and is also collected by observeTicks
     * to redraw the quest rows.
     */
    private val debouncedFlow = delegates.debounce(lifecycle, 1000L)
    // ── endregion

    private val taskAdapter by lazy { TaskTypeAdapter() }
    /**
     * Gets the same debounced flow that observeTicks collects, so adapter and activity react to
     * the same resume ticks.
     */
    private val gameAdapter by lazy { QuestAdapter(debouncedFlow) }

    /** 首次进入页面 */
    private var isFirst = true

    /**
     * Set once by setupHeader. observeProgress forwards each headerState to it, and while it is
     * null that update is skipped.
     */
    private var pendingTaskId: MissionHeaderController? = null

    private var lastTaskId: Long? = null

    /** 剩余领取次数 */
    private lateinit var remainCountView: RemainCountView

    /** 待办动画 Bitmap */
    private var todoBitmap: Bitmap? = null

    // ── region lifecycle ──────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The target type comes from the launching intent; when the extra is missing, null is
        // passed to setTargetTaskType.
        taskViewModel.setTargetTaskType(
            intent.getParcelableExtra<TaskType>("intent_key_target_task_type")
        )

        // The first data load starts from this request's callbacks, after storing the bitmap on
        // success and also on failure. Data loading therefore waits until the image request
        // settles, and the first onResume skips its own refresh.
        Glide.with(this)
            .asBitmap()
            .load(OnlineResourceManager.staticTaskCenter("todo_animation"))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    todoBitmap = resource
                    taskViewModel.refresh()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    taskViewModel.refresh()
                }
            })

        setupStatusBar()
        setupFragments()
        val d = binding
        setupBackground(d)
        setupBanner(d)
        setupHeader(d)
        setupContent(d)
        // Must run before bindTaskSection, because remainCountView is lateinit and the collectors
        // in observeQuestInfo and observeRemainCount use it.
        setupRemainCount(d)
        bindTaskSection(d)
        observeMissionNotify()
        observeThirdGameLogin()
        observeLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerAnimator.stop()
        bannerAnimator.release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Resetting isFirst makes the onResume after this new intent skip its refresh, since
        // reload(true) below already loads data for the new target type.
        isFirst = true
        taskViewModel.setTargetTaskType(
            intent?.getParcelableExtra<TaskType>("intent_key_target_task_type")
        )
        taskViewModel.reload(true)
    }

    override fun onResume() {
        super.onResume()
        // Each resume pushes a tick into delegates; after debouncing, observeTicks rebinds every
        // quest row.
        lifecycleScope.launch {
            delegates.emit(Any())
        }
        // The first resume after onCreate or onNewIntent returns early, because the Glide
        // callbacks or reload already request data. Later resumes, such as returning from a page
        // started here, call refresh.
        if (isFirst) {
            isFirst = false
            return
        }
        taskViewModel.refresh()
    }

    // ── endregion

    /**
     * 任务列表：绑定适配器回调并订阅各数据流
     */
    private fun bindTaskSection(d: ActivityMissionCenterBinding) {
        // A tab tap smooth-scrolls the tab strip toward the tapped position and then selects that
        // type in the view model.
        taskAdapter.setOnItemClickListener { position, taskType ->
            binding.rvTaskType.smoothScrollToPosition(position)
            taskViewModel.selectTaskType(taskType, true)
        }
        // onGoGameNow opens GameUrlDialog with the given URL. onTryPlayClick goes through
        // showQuestDetail, which chooses between accepting the quest and claiming its reward.
        gameAdapter.setCallbacks(
            QuestAdapter.Callbacks(
                onGoGameNow = { url ->
                    GameUrlDialog.newInstance(url)
                        .show(supportFragmentManager, null)
                },
                onTryPlayClick = { questInfo -> showQuestDetail(questInfo) }
            )
        )

        observeQuestInfo(d)
        observeRemainCount(d)
        observeRecovery(d)
        observeTicks(d)
        observeProgress(d)
        observeTaskTypes(d)
        observeQuestList(d)
        observeClaimState(d)
        handleQuestAction(d)
    }

    /**
     * 任务按钮点击：
     * 任务被封禁时不处理；
     * 待接取、待完成状态时接取任务（游客登录时给出提示）；
     * 可领取状态时领取奖励。
     */
    private fun showQuestDetail(
        item: QuestInfoDetailData
    ) {
        // Acts only when the latest questInfoState is a Success, so taps while loading or after an
        // error are ignored.
        val value = taskViewModel.questInfoState.value
        if (value is RepoApiResult.Success) {
            // A null payload does not count as blocked, so the status switch below still runs.
            val data = value.data as QuestInfoData?
            if (data?.t?.isBlocked == true) {
                return
            }

            when (item.taskOverallStatusType) {
                TaskOverallStatus.GET_TASK, TaskOverallStatus.TODO -> {
                    if (LoginManager.isGuestLogin) {
                        RewardTipDialog.newInstance(content = getString(R.string.mission_guest_unavailable))
                            .show(supportFragmentManager, null)
                    } else {
                        taskViewModel.acceptQuest(item)
                    }
                }

                TaskOverallStatus.CLAIMABLE -> {
                    taskViewModel.claimReward(item)
                }

                else -> return
            }
        }
    }

    // ── region 背景 ───────────────────────────────────────────────────────────

    private fun setupBackground(d: ActivityMissionCenterBinding) {
        // There are three cases. ph in NIGHT style uses the skin design resource with appearance
        // and skin-colour suffixes added, ph in any other style uses a fixed day card background,
        // and every other site uses the shared mission background.
        val bgRes = if (ActivityProvider.siteCode == "ph") {
            if (ActivityProvider.appearanceStyle == AppearanceStyle.NIGHT) {
                addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2"))
            } else "ph_blue_card_second_bg_day"
        } else { "mission_center_background" }

        d.root.setSkinBackground(bgRes)
    }
    // ── endregion

    // ── region Banner ─────────────────────────────────────────────────────────

    private fun setupBanner(d: ActivityMissionCenterBinding) {
        // minimumHeight keeps the banner at least 140dp tall even before the remote image loads;
        // at density 3 that is 420 px.
        d.ivBanner.minimumHeight = dp<Int>(140)

        d.ivBanner.loadImage(OnlineResourceManager.staticTaskCenter(addAppearanceSuffix("bg_top")))

        d.tvSlogan.apply {
            // The size is given in pixels already scaled by density, so the slogan follows screen
            // density but not the user's font-scale setting.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(18))
            setSkinTextColor(addAppearanceSuffix("mission_center_slogan_text_color"))

            if (ActivityProvider.siteCode == "ph") {
                setMargins(left = dp<Int>(26), top = dp<Int>(24))
                val phFont = ResourcesCompat.getFont(context, R.font.ph_font)
                // Typeface.create with an explicit weight exists only from API 28. ph uses weight
                // 880 on its own font, and older versions fall back to bold.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(phFont, 880, false)
                } else setTypeface(phFont, Typeface.BOLD)
            } else {
                setMargins(left = dp<Int>(28), top = dp<Int>(40))
                // Other sites apply weight 900 italic to the current typeface, or plain italic
                // before API 28.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 900, true)
                } else setTypeface(typeface, Typeface.ITALIC)
            }
        }
    }

    private fun setupHeader(d: ActivityMissionCenterBinding) {
        val header = d.layoutHeader
        // Margins are in left, top, right, bottom order, so the header sits 124dp below the top of
        // its parent with 12dp on the other sides.
        header.root.applyMargins(dp<Int>(12), dp<Int>(124), dp<Int>(12), dp<Int>(12))

        // The controller is stored in pendingTaskId so that observeProgress can later push header
        // states into it.
        val controller = MissionHeaderController()
        controller.bind(header)
        controller.configure(false, true, true)
        pendingTaskId = controller
    }
    // ── endregion

    // ── region 内容列表 ───────────────────────────────────────────────────────

    private fun setupContent(d: ActivityMissionCenterBinding) {
        d.taskTabContainer.apply {
            // The tab container and the rounded tab background drawable both take their colour
            // from getButtonTint, so they are filled with the same colour.
            setPadding(0, dp<Int>(8), 0, 0)
            setBackgroundColor(getButtonTint(this@MissionCenterActivity))
        }
        applyCornerBackground(d, this, true)

        // 任务类型
        d.rvTaskType.apply {
            // Of the 44dp height, the 12dp top padding set next leaves 32dp for the tab items.
            updateSize(height = dp<Int>(44))
            setPadding(0, dp<Int>(12), 0, 0)
            setFadingEdgeLength(dp<Int>(40))

            adapter = taskAdapter
            layoutManager = CenterScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false, 50f)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Only the first item gets 8dp on the left and only the last gets 8dp on the
                    // right. A view with no adapter position reports -1, which matches itemCount -
                    // 1 only when the list is empty.
                    val position = parent.getChildAdapterPosition(view)
                    outRect.left = if (position == 0) dp<Int>(8) else 0
                    outRect.right = if (position == taskAdapter.itemCount - 1) dp<Int>(8) else 0
                }
            })
            // With no item animator, list submissions and range changes apply without change
            // animations.
            itemAnimator = null

            configureScrolling(1)
        }

        d.ivTopBorder.apply {
            loadImage(OnlineResourceManager.staticTaskCenter("ic_light_top_border"))
            setMargins(left = dp<Int>(5), right = dp<Int>(5))
            updateSize(height = dp<Int>(1))
            // The light border image is shown only for ph and is GONE elsewhere.
            visibility = if (ActivityProvider.siteCode == "ph") View.VISIBLE else View.GONE
        }

        d.tvQuestHeader.apply {
            // Only ph changes the font; the size and padding below apply to every site.
            if (ActivityProvider.siteCode == "ph") typeface = ResourcesCompat.getFont(context, R.font.ph_font)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(12))
            setPadding(dp<Int>(16), dp<Int>(8), dp<Int>(16), dp<Int>(8))
            setBackgroundColor(getButtonTint(this@MissionCenterActivity))
        }

        // 任务列表
        d.rvQuest.apply {
            adapter = gameAdapter
            setPadding(dp<Int>(16), 0, dp<Int>(16), 0)
            itemAnimator = null
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every quest row, including the last one, gets 8dp of space below it.
                    outRect.bottom = dp<Int>(8)
                }
            })
        }

        // 奖励找回入口
        d.ivRetrieve.apply {
            setSize(dp<Int>(80), dp<Int>(68))
            setMargins(right = dp<Int>(3), bottom = dp<Int>(57))
            loadImage(OnlineResourceManager.staticTaskCenter("ic_floating_btn_retrieve"))
            // The floating retrieve button is an 80×68dp image, and its title image and text are
            // placed by margins below. A tap goes to onRetrieveClicked.
            setOnClickListener { view -> onRetrieveClicked(view) }
        }

        d.ivRetrieveTitle.apply {
            setSize(dp<Int>(70), dp<Int>(16))
            setMargins(top = dp<Int>(49))
            loadImage(OnlineResourceManager.staticTaskCenter("ic_floating_btn_retrieve_title"))
        }

        d.tvRetrieveTitle.apply {
            if (ActivityProvider.siteCode == "ph") {
                val phFont = ResourcesCompat.getFont(context, R.font.ph_font)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Both branches ask for weight 600 from API 28, with bold before it; ph
                    // applies this to its own font, other sites to the current typeface.
                    typeface = Typeface.create(phFont, 600, false)
                } else setTypeface(phFont, Typeface.BOLD)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeface = Typeface.create(typeface, 600, false)
                } else setTypeface(typeface, Typeface.BOLD)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(8))
        }

        // 角标
        d.tvRetrieveBadge.apply {
            updateSize(height = dp<Int>(14))
            setMargins(top = dp<Int>(2), right = dp<Int>(7))
            setPadding(dp<Int>(6), 0, dp<Int>(6), 0)
            minimumWidth = dp<Int>(14)
            // cornerRadii takes four x/y pairs in top-left, top-right, bottom-right, bottom-left
            // order. Here that gives 8dp top corners, a 9dp bottom-right corner and a square
            // bottom-left corner.
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadii = floatArrayOf(
                    dp<Float>(8), dp<Float>(8), dp<Float>(8), dp<Float>(8),
                    dp<Float>(9), dp<Float>(9), 0f, 0f
                )
                setColor(Color.parseColor("#FF6533"))
            }

            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(12))
        }
    }

    private fun onRetrieveClicked(view: View) {
        // The click is tracked before the recovery screen is started.
        trackViewClick(view)
        startActivity(Intent(this, RewardRecoveryActivity::class.java))
    }

    // ── endregion

    private fun getButtonTint(activity: MissionCenterActivity): Int {
        // Only ph in NIGHT style reads a skin colour. If that lookup returns null the tint is 0,
        // which is fully transparent; every other case is opaque white.
        val isPhNight = ActivityProvider.siteCode == "ph" &&
                ActivityProvider.appearanceStyle == AppearanceStyle.NIGHT
        return if (isPhNight) activity.getSkinColor(addSkinColorSuffix("ph_blue_tab_bg_night")) ?: 0
        else 0xFFFFFFFF.toInt()
    }

    /**
     * 任务类型栏背景：可选的上圆角，颜色与按钮底色一致
     */
    private fun applyCornerBackground(
        binding: ActivityMissionCenterBinding,
        activity: MissionCenterActivity,
        top: Boolean,
    ) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // With top true, the first four values (top-left and top-right x/y) are 8dp and the bottom
        // corners stay square. With top false all radii are 0.
        drawable.cornerRadii = floatArrayOf(
            if (top) dp<Float>(8) else 0f, if (top) dp<Float>(8) else 0f,
            if (top) dp<Float>(8) else 0f, if (top) dp<Float>(8) else 0f,
            0f, 0f, 0f, 0f
        )
        drawable.setColor(getButtonTint(activity))
        binding.taskTabBackground.background = drawable
    }

    // ── region 剩余领取次数 ───────────────────────────────────────────────────

    private fun setupRemainCount(d: ActivityMissionCenterBinding) {
        // The concrete widget is chosen per site and added at runtime, so it needs a generated id
        // before ConstraintSet can refer to it.
        val view: RemainCountView =
            if (ActivityProvider.siteCode == "ph") PhRemainCountView(this) else DefaultRemainCountView(this)

        view.id = View.generateViewId()
        d.containerTask.addView(view)
        remainCountView = view

        // The set is cloned after addView so it already contains the new child, and applyTo writes
        // the constraints back. Example: ph gets 66dp top and 22dp start margins, other sites 86dp
        // and 28dp.
        val set = ConstraintSet()
        set.clone(d.containerTask)
        set.connect(
            remainCountView.id, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID, ConstraintSet.TOP,
            dp<Int>(if (ActivityProvider.siteCode == "ph") 66 else 86)
        )
        set.connect(
            remainCountView.id, ConstraintSet.START,
            ConstraintSet.PARENT_ID, ConstraintSet.START,
            dp<Int>(if (ActivityProvider.siteCode == "ph") 22 else 28)
        )
        set.applyTo(d.containerTask)
    }
    // ── endregion

    // ── region 数据订阅 ───────────────────────────────────────────────────────

    private fun observeLoading() {
        // Any state other than Loading, errors included, hides the dialog. The same loadingDialog
        // is also toggled by the quest-info, claim and third-game login collectors, so whichever
        // emits last decides whether it shows.
        gameViewModel.loadingState.collectWithLifecycle(this) { result ->
            if (result is RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else {
                loadingDialog.setShowing(false)
            }
        }
    }

    private fun observeTaskTypes(d: ActivityMissionCenterBinding) {
        // The emitted value is not read. Each event resets the tabs to
        // TaskViewModel.defaultTaskTypes() and scrolls back to the first tab.
        taskViewModel.taskTypeEvent.collectWithLifecycle(this) {
            taskAdapter.submitList(TaskViewModel.defaultTaskTypes())
            // The scroll is started in a new coroutine and switched to Main, so it runs after this
            // collector step has submitted the list, not inline with it.
            lifecycleScope.launch(Dispatchers.Default) {
                withContext(Dispatchers.Main) {
                    d.rvTaskType.scrollToPosition(0)
                }
            }
        }
    }

    private fun observeClaimState(d: ActivityMissionCenterBinding) {
        // Loading shows the dialog. Success hides it and shows a reward tip only for AWARD or
        // BONUS; any other reward type ends with no popup. Failure swaps the default error text
        // for the retry message before showing it, and any other state just hides the dialog.
        taskViewModel.claimState.collectWithLifecycle(this) { state ->
            if (state == TaskViewModel.ClaimState.Loading) {
                loadingDialog.setShowing(true)
            } else if (state is TaskViewModel.ClaimState.Success) {
                loadingDialog.setShowing(false)
                val dialog: DialogFragment = when (state.reward.rewardTypeEnum) {
                    RewardType.AWARD -> RewardTipDialog.newInstance(award = state.reward.rewardValue)
                    RewardType.BONUS -> RewardTipDialog.newInstance(bonus = state.reward.rewardValue)
                    else -> return@collectWithLifecycle
                }
                dialog.show(supportFragmentManager, null)
            } else if (state is TaskViewModel.ClaimState.Failure) {
                loadingDialog.setShowing(false)
                val message = if (state.message == getString(R.string.error_default_message)) {
                    getString(R.string.error_network_retry)
                } else state.message
                RewardTipDialog.newInstance(content = message)
                    .show(supportFragmentManager, null)
            } else {
                loadingDialog.setShowing(false)
            }
        }
    }

    private fun observeTicks(d: ActivityMissionCenterBinding) {
        // Each debounced resume tick rebinds all quest rows. With an empty list the range is 0 and
        // nothing is rebound, and a missing adapter is skipped.
        debouncedFlow.collectWithLifecycle(this) {
            lifecycleScope.launch(Dispatchers.Default + coroutineErrorHandler()) {
                withContext(Dispatchers.Main) {
                    d.rvQuest.adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
                }
            }
        }
    }

    private fun observeProgress(d: ActivityMissionCenterBinding) {
        taskViewModel.headerState.collectWithLifecycle(this) { state ->
            d.layoutHeader.root.visibility = View.VISIBLE
            pendingTaskId?.update(state)
        }
    }

    private fun observeThirdGameLogin() {
        gameViewModel.thirdGameLoginState.collectWithLifecycle(this) { result ->
            fun showLoginError(output: ErrorOutput) {
                // An error with a null msg falls back to the game-maintenance text.
                RewardTipDialog.newInstance(content = output.msg ?: getString(R.string.game_maintenance))
                    .show(supportFragmentManager, null)
            }

            if (result is RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else if (result is RepoApiResult.Success) {
                // A false or missing success flag is turned into an exception so it takes the
                // catch path. The catch also covers anything thrown by launchThirdGame, and in
                // every such case the fixed third-game login failure text is shown rather than
                // data.msg.
                try {
                    loadingDialog.setShowing(false)
                    val data = result.data as ThirdGameLoginOutput?
                    if (data == null) {
                        showLoginError(ErrorOutput())
                        return@collectWithLifecycle
                    }
                    if (data.success != true) {
                        throw Exception(data.msg)
                    }
                    with(GameLauncher) {
                        this@MissionCenterActivity.launchThirdGame(data.firmType, data.firmCode, data.gameCode, data.msg)
                    }
                } catch (e: Exception) {
                    showLoginError(ErrorOutput(StringProvider.getString(R.string.third_game_login_failed)))
                }
            } else if (result is RepoApiResult.Error) {
                // The error tip is shown first and the loading dialog hidden afterwards.
                showLoginError(result.error)
                loadingDialog.setShowing(false)
            } else {
                loadingDialog.setShowing(false)
            }
        }
    }

    /**
     * 任务跳转：投注类任务按限定游戏跳转，其余按跳转类型处理
     */
    private fun handleQuestAction(d: ActivityMissionCenterBinding) {
        // Quests that are not BET go by redirectTypeEnum. A BET quest with no limited games opens
        // the home page, one with exactly one limited game launches that game directly, and one
        // with more opens LimitedGameListDialog.
        taskViewModel.questActionEvent.collectWithLifecycle(this) { quest ->
            val limitedGame = quest.limitedGame
            if (quest.conditionSubTypeFundEnum == ConditionSubType.BET) {
                if (limitedGame != null && limitedGame.isNotEmpty()) {
                    if (limitedGame.size == 1) {
                        val game = limitedGame.first()
                        // For a lottery game, the entry is looked up in
                        // GameConfigManager.navGameInfoData and passed to lotterySwitchStatus. If
                        // that status is OPEN, lastGameCode is stored before navigating to the
                        // lottery page; any other status shows the maintenance tip.
                        if (game.limitedGameType == LimitedGameType.LOTTERY) {
                            val navGame = GameConfigManager.navGameInfoData?.games
                                ?.firstOrNull { it.gameId == game.gameId }
                            if (lotterySwitchStatus(navGame) == SwitchStatus.OPEN) {
                                GameConfigManager.lastGameCode = GameConfigManager.getGameCodeByGameId(game.gameId)
                                navigateTo(NavPage.Main.LotteryGame())
                            } else {
                                RewardTipDialog.newInstance(content = getString(R.string.game_maintenance))
                                    .show(supportFragmentManager, null)
                            }
                        } else if (thirdGameSwitchStatus(game.firmCode) == SwitchStatus.OPEN) {
                            val gameCategory = game.gameCategory?.uppercase()
                            val fishing = HomeFirstLevelMenuCategory.GameMenu.BY
                            if (gameCategory == fishing.name.uppercase()) {
                                navigateTo(
                                    NavPage.Main.Home(fishing),
                                    bundleOf("third_game_firm_code" to game.firmCode)
                                )
                            } else {
                                val slots = HomeFirstLevelMenuCategory.GameMenu.DZ
                                if (gameCategory == slots.name.uppercase()) {
                                    navigateTo(
                                        NavPage.Main.Home(slots),
                                        bundleOf("third_game_firm_code" to game.firmCode)
                                    )
                                } else {
                                    gameViewModel.enterThirdGame(
                                        this@MissionCenterActivity, game.firmType, game.firmCode, null
                                    )
                                }
                            }
                        } else {
                            RewardTipDialog.newInstance(content = getString(R.string.game_maintenance))
                                .show(supportFragmentManager, null)
                        }
                    } else {
                        val dialog = LimitedGameListDialog()
                        // Example: [lottery A found in nav data, lottery B not found, third-party
                        // C, another type D] becomes [A, C].
                        val games = limitedGame.filter { game ->
                            when (game.limitedGameType) {
                                LimitedGameType.LOTTERY -> GameConfigManager.navGameInfoData?.games
                                    ?.firstOrNull { it.gameId == game.gameId } != null
                                LimitedGameType.THIRD -> true
                                else -> false
                            }
                        }
                        dialog.setGames(games)
                        dialog.show(supportFragmentManager, null)
                    }
                } else {
                    navigateTo(NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true)))
                }
            } else {
                // PERSONAL_INFORMATION requires a login, and logged-out users are sent to the
                // login page instead. Redirect types not listed fall back to the home page.
                when (quest.redirectTypeEnum) {
                    RedirectType.RECHARGE -> openRecharge()
                    RedirectType.REGISTER -> navigateTo(NavPage.Auth.Register)
                    RedirectType.PERSONAL_INFORMATION -> {
                        if (LoginManager.isLogin) {
                            startActivity(Intent(this@MissionCenterActivity, personalInfoActivityClass()))
                        } else {
                            navigateTo(NavPage.Auth.Login)
                        }
                    }
                    else -> navigateTo(NavPage.Main.Home(HomeFirstLevelMenuCategory.Main.HOME(true)))
                }
            }
        }
    }

    private fun observeQuestInfo(d: ActivityMissionCenterBinding) {
        taskViewModel.questInfoState.collectWithLifecycle(this) { result ->
            if (result == RepoApiResult.Loading) {
                loadingDialog.setShowing(true)
            } else if (result is RepoApiResult.Error) {
                loadingDialog.setShowing(false)
                val message = if (result.error.msg == getString(R.string.error_default_message)) {
                    getString(R.string.error_network_retry)
                } else result.error.msg
                RewardTipDialog.newInstance(content = message)
                    .show(supportFragmentManager, null)
                // doOnLayout runs at once if the view is already laid out and otherwise waits for
                // its next layout, so the cleared count is applied even when this arrives early.
                remainCountView.doOnLayout {
                    remainCountView.setRemainCount(null)
                }
                d.layoutHeader.root.visibility = View.GONE
                setContainerLimit(false)
                taskAdapter.submitList(emptyList())
                gameAdapter.submitList(emptyList())
                d.recoveryLayout.visibility = View.GONE
            } else if (result is RepoApiResult.Success) {
                loadingDialog.setShowing(false)
            } else {
                loadingDialog.setShowing(false)
            }
        }
    }

    private fun observeRemainCount(d: ActivityMissionCenterBinding) {
        taskViewModel.remainCount.collectWithLifecycle(this) { count ->
            remainCountView.setRemainCount(count)
        }
    }

    private fun observeRecovery(d: ActivityMissionCenterBinding) {
        // The recovery entry is shown for any non-null recovery value and hidden for null.
        taskViewModel.recoveryState.collectWithLifecycle(this) { recovery ->
            d.recoveryLayout.visibility = if (recovery != null) View.VISIBLE else View.GONE
        }
    }

    private fun observeQuestList(d: ActivityMissionCenterBinding) {
        // Each emitted list replaces the quest adapter's whole contents.
        taskViewModel.questListState.collectWithLifecycle(this) { quests ->
            gameAdapter.submitList(quests)
        }
    }

    private fun observeMissionNotify() {
        // Mission notifications from the app-wide message service are passed to onQuestCompleted
        // while this screen collects them.
        UserMessageService.missionNotifyFlow.collectWithLifecycle(this) { vo ->
            taskViewModel.onQuestCompleted(vo)
        }
    }

    // ── endregion

    /**
     * 根据是否受限调整任务容器布局
     */
    private fun setContainerLimit(isLimit: Boolean) {
        // true swaps in new AppBarLayout params of MATCH_PARENT by WRAP_CONTENT, which carry no
        // margins. false keeps the current params and sets a negative bottom margin: -43dp for ph,
        // -13dp elsewhere.
        if (isLimit) {
            binding.containerTask.layoutParams = AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            if (ActivityProvider.siteCode == "ph") {
                binding.containerTask.setMargins(bottom = dp<Int>(-43))
            } else {
                binding.containerTask.setMargins(bottom = dp<Int>(-13))
            }
        }
    }

    /**
     * 添加或显示标题栏
     */
    fun setupFragments() {
        // The fragment is looked up by its class-name tag, so after recreation the existing title
        // fragment is shown again rather than a second one being added into title_bar_container.
        val containerId = R.id.title_bar_container
        val tag = MessageDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val found = fragmentManager.findFragmentByTag(tag) as? MessageDialog
        val dialog: MessageDialog
        if (found != null) {
            dialog = found
            fragmentManager.defaultCommit(found, tag, false, null) { show(found) }
        } else {
            val created = MessageDialog.newInstance(
                content = getString(R.string.mission_center_title),
                isShow = false,
                showBack = true
            )
            dialog = created
            fragmentManager.defaultCommit(created, tag, false, null) { add(containerId, created, tag) }
        }

        // Back and menu callbacks and the right icon are set on whichever instance is used, found
        // or newly created.
        dialog.setOnBackClick { finish() }
        dialog.setOnMenuClick { MissionRuleDialog().show(supportFragmentManager, null) }
        loadTodoAnimation(dialog)
    }

    private fun loadTodoAnimation(fragment: MessageDialog) {
        // Runs in the fragment's lifecycleScope, so the load ends with the fragment. The drawable
        // is fetched on IO and set on Main, and errors go to coroutineErrorHandler.
        fragment.lifecycleScope.launch(Dispatchers.IO + coroutineErrorHandler()) {
            val drawable = this@MissionCenterActivity.loadDrawable(
                OnlineResourceManager.staticTaskCenter(addAppearanceSuffix("ic_rule"))
            )
            withContext(Dispatchers.Main) {
                fragment.setRightIcon(drawable)
            }
        }
    }

    override fun setupStatusBar() {
        // LAYOUT_FULLSCREEN lets content draw under the transparent status bar. Dark status-bar
        // icons are requested only for ph in DAY style.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            ActivityProvider.siteCode == "ph" &&
                    ActivityProvider.appearanceStyle == AppearanceStyle.DAY
    }

    companion object
}
