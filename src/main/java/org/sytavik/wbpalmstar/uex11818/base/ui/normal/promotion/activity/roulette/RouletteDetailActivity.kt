/*
 * Runs a roulette promotion screen with a spinning wheel, a bar showing accumulated reward against
 * a limit, a countdown to the end time, and a three-tab list of winners, the user's reward details
 * and award records. onCreate subscribes to the view model's streams, and onResume asks it to
 * refresh everything. Roulette data drives the draw counter, the win dialogs, the animated amount,
 * the progress bar and the withdraw button. A tap on the wheel pointer sets drawPending and starts
 * rolling. The draw result stores pendingReward and rolls to the prize index, and the refresh
 * requested when the wheel stops shows the prize dialog. Tab changes rebuild the list and may
 * start a coroutine that auto-scrolls it row by row; onDestroy cancels the animators, the timer
 * and the jobs.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity2
import app.common.formatAmount
import app.common.formatAmount as formatAmountText
import app.common.navigateTo as navigate
import app.common.toLogin
import app.common.trackClick as performClickFeedback
import app.common.showToast
import app.common.DimenUtils
import config.inviteFriendDialogClass
import delegate.ViewBindingProperty as LifecycleProperty
import delegate.getValue
import app.dialog.CustomDialog
import ext.collectOn
import ext.loadImage as loadUrl
import ext.mainDispatcher
import ext.setHeight as setViewHeight
import ext.setMargins as setViewMargins
import ext.setSize as setViewSize
import app.account.AppViewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RoulettePrizeOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityRouletteDetailBinding
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import res.R
import display.screenDensity as densityScale
import ui.roulette.RouletteViewModel
import ui.roulette.RouletteWithdrawDialog
import java.util.TimeZone
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class RouletteDetailActivity : BaseActivity2() {

    /**
     * The delegate builds the view model on first access, through the shared factory, and scopes
     * it to this activity.
     */
    private val viewModel: RouletteViewModel by AppViewModelFactory.instance().let { factory ->
        LifecycleProperty { ViewModelProvider(this, factory)[RouletteViewModel::class.java] }
    }

    /**
     * Inflated lazily on first access; onCreate touches it first in setContentView, so every view
     * reference after that reads the same inflated tree.
     */
    private val binding: ActivityRouletteDetailBinding by LifecycleProperty {
        ActivityRouletteDetailBinding.inflate(layoutInflater)
    }

    /**
     * Holds the auto-scroll coroutine from startStatusCollection; selectTab and onDestroy cancel
     * it, so at most one scroll loop runs at a time.
     */
    private var loadJob: Job? = null
    private var pendingJob: Job? = null

    /**
     * Replaced on each bindRouletteData call, and the previous timer is cancelled first so only
     * one timer writes tvDeadline.
     */
    private var countDownTimer: CountDownTimer? = null

    private val adapter by lazy { RouletteListAdapter() }
    /**
     * Snapping to the start puts each target row at the top of the list. One instance is reused
     * for every step by resetting its targetPosition.
     */
    private val smoothScroller by lazy {
        object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
    }

    /**
     * One page of dash rows, used as filler when a list source is empty. It is built during
     * construction, which forces the lazy adapter declared above to be created first.
     */
    private val placeholderRows: List<RouletteListItem> = List(
        adapter.pageConfig().pageSize
    ) {
        RouletteListItem("------", "------", "------")
    }

    /**
     * Each animator is cancelled before it is replaced, so a new animation never races an old one
     * for the same view.
     */
    private var amountAnimator: ValueAnimator? = null
    private var secondaryAnimator: ValueAnimator? = null

    /**
     * drawPending is set when a draw starts and cleared by the next bindRouletteData, which then
     * waits before updating the counter, or by a draw failure. pendingReward holds the last draw's
     * reward, where 0.0 means no prize to announce.
     */
    private var drawPending = false
    private var pendingReward: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any view setup, because every helper below writes into this binding's
        // views.
        setContentView(binding.root)
        val m = binding
        // The layout draws under a transparent status bar; vStatusBar is given the status bar's
        // height in applyLayoutDimensions so content starts below it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        // Sizes, listeners and placeholder content are set before the collectors are registered,
        // so the first emission finds fully prepared views.
        applyLayoutDimensions(m)
        bindInitialViews(m)
        // A null roulette id is passed on as 0L.
        viewModel.rouletteData().collectOn(this) { data ->
            viewModel.setRouletteId(data.id ?: 0L)
            bindRouletteData(m, data)
            loadingIndicator().setShowing(false)
        }
        viewModel.prizes().collectOn(this) { prizes ->
            m.rouletteView.setPrizes(prizes.ifEmpty { PLACEHOLDER_PRIZES })
        }
        // A null reward becomes 0.0, which bindRouletteData treats as no prize. The wheel rolls to
        // the received index.
        viewModel.drawResult().collectOn(this) { (prizeIndex, rewardMoney) ->
            pendingReward = rewardMoney ?: 0.0
            m.rouletteView.rollTo(prizeIndex.toLong())
        }
        // The flag is cleared first because selectTab returns early for an already selected tab;
        // this forces the winners list to rebuild with fresh data.
        viewModel.winningList().collectOn(this) {
            m.tvActivityInformation.isSelected = false
            selectActivityInfoTab(m)
        }
        viewModel.rewardListUpdated().collectOn(this) {
            // Rebuilds the My details list only when that tab is the one showing, using the same
            // clear-then-select step.
            lifecycleScope.launch(mainDispatcher()) {
                if (m.tvMyDetails.isSelected) {
                    m.tvMyDetails.isSelected = false
                    selectTab(m.tvMyDetails)
                }
            }
        }
        // Undoes the optimistic start from onPointerClick by hiding loading, clearing drawPending,
        // stopping the wheel and restoring the real draw count. The callback given to showError
        // navigates home when goHome is true.
        viewModel.drawFailure().collectOn(this) { (error, goHome) ->
            loadingIndicator().setShowing(false)
            drawPending = false
            m.rouletteView.stopRolling()
            m.rouletteView.setRouletteCounter(PromotionManager.getDrawTimes())
            showError(error?.msg) {
                if (goHome)
                    navigate(NavPage.Main.Home())
            }
        }
    }

    override fun onDestroy() {
        // Releases the popup-notice lock taken in onResume.
        MessageManager.setPopupNoticeLock(false)
        loadJob?.cancel()
        loadJob = null
        pendingJob?.cancel()
        pendingJob = null
        countDownTimer?.cancel()
        countDownTimer = null
        amountAnimator?.cancel()
        amountAnimator = null
        secondaryAnimator?.cancel()
        secondaryAnimator = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The lock is taken on every resume and released only in onDestroy, not on pause.
        MessageManager.setPopupNoticeLock(true)
        updateTopInfoVisibility(binding)
        // The next rouletteData emission or a draw failure hides this indicator.
        loadingIndicator().setShowing(true)
        viewModel.refreshRoulette()
        viewModel.refreshPrizes()
        viewModel.refreshWinningList()
        // Award records are fetched only for logged-in sessions; the list's scroll listener
        // applies the same check before loading more.
        if (LoginManager.isLogin()) viewModel.loadAwardRecords()
    }

    private fun bindRouletteData(c: ActivityRouletteDetailBinding, data: RouletteOutput.Data?) {
        if (data == null) return
        // The counter is updated in its own coroutine so the delay does not hold up the rest of
        // the binding. After a draw it waits 4000 ms before showing the count; guest logins always
        // see 1.
        lifecycleScope.launch(mainDispatcher()) {
            // after a draw, wait for the wheel to stop before refreshing the counter
            if (drawPending) {
                drawPending = false
                delay(4000L)
            }
            c.rouletteView.setRouletteCounter(if (LoginManager.isGuestLogin()) 1L else PromotionManager.getDrawTimes())
        }

        // With no pending reward, the goal-reached dialog appears only when status is 2 and
        // PromotionManager does not report the roulette as closed the same day. Otherwise the
        // prize dialog shows the amount, and the reset stops later refreshes from showing it
        // again.
        if (pendingReward == 0.0) {
            if (data.status == 2 && !PromotionManager.isRouletteCloseAtSameDay(this)) {
                showSingleDialog<RouletteWinPrizeDialog>().setWinPrizeType(WinPrizeType.REACHED_GOAL)
            }
        } else {
            showSingleDialog<RouletteWinPrizeDialog>().apply {
                setWinPrizeType(WinPrizeType.PRIZE)
                setPrizeAmount(pendingReward)
            }
            pendingReward = 0.0
        }

        // Full opacity replaces the dimmed 0.6 set by bindInitialViews.
        c.tvSign.alpha = 1f
        c.tvPrize.alpha = 1f

        amountAnimator?.cancel()
        amountAnimator = null
        // Counts tvPrize up from 0 to rewardMoney over two seconds; a null reward animates to 0.
        ValueAnimator.ofFloat(0f, data.rewardMoney?.toFloat() ?: 0f).apply {
            duration = 2000
            addUpdateListener {
                c.tvPrize.text = (it.animatedValue as Float).formatAmount()
            }
            amountAnimator = this
            start()
        }

        // Limit falls back from the roulette data to PromotionManager, then to 0.0; the rules text
        // below uses the same chain.
        val limit = data.rewardMoneyLimit ?: PromotionManager.getRewardMoneyLimit() ?: 0.0
        c.tvPrizeLimit.text = "/ ${limit.formatAmount()}"

        if (null != data.rewardMoneyLimit) {
            // Percent is capped at 100. Example: reward 30 and limit 50 give 60, so the bar sits
            // at 60 and withdraw stays dimmed and unclickable; reward 60 gives 120, capped to 100,
            // and enables it.
            val percentage = min(((data.rewardMoney ?: 0.0) / data.rewardMoneyLimit!!) * 100, 100.0)
            c.progressIndicator.setProgressCompat(percentage.toInt(), false)
            c.tvWithdraw.apply {
                isClickable = percentage >= 100
                alpha = if (percentage >= 100) 1.0f else 0.4f
            }
        } else {
            c.progressIndicator.setProgressCompat(0, false)
            c.tvWithdraw.apply {
                isClickable = false
                alpha = 0.4f
            }
        }

        // The pulse and finger hint appear only when both values exist and the limit minus the
        // reward is zero or less, e.g. limit 50 and reward 50.
        if ((data.rewardMoney == null) || (data.rewardMoneyLimit == null) || ((data.rewardMoneyLimit!! - data.rewardMoney!!) > 0)) {
            c.vClickEffect.apply {
                clearAnimation()
                visibility = View.GONE
            }
            c.vFinger.apply { visibility = View.GONE }
        } else {
            c.vClickEffect.apply {
                visibility = View.VISIBLE
                this@RouletteDetailActivity.startPulseAnimation(this)
            }
            c.vFinger.apply { visibility = View.VISIBLE }
        }

        countDownTimer?.cancel()
        countDownTimer = null
        // Cleared first, so the deadline stays blank when there is no end time.
        c.tvDeadline.text = ""

        data.endTime?.also { endTime ->
            val millisInFuture = endTime.toLong() - System.currentTimeMillis()
            countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example: 3,725,000 ms gives 3725 s, shown as "01:02:05". Hours are not
                    // wrapped at 24, so 30 hours shows "30:00:00".
                    val seconds = millisUntilFinished / 1000
                    val hours = seconds / 3600
                    val minutes = (seconds % 3600) / 60
                    val secs = seconds % 60
                    c.tvDeadline.text = String.format("%02d:%02d:%02d", hours, minutes, secs)
                }

                override fun onFinish() {
                    c.tvDeadline.text = ""
                    countDownTimer = null
                }
            }
            countDownTimer?.start()
        }

        // Joins seven rule strings with newlines. Rule 4 gets the currency sign plus the fallback
        // limit, rule 5 the cycle days and rule 7 the platform name.
        c.tvRules.text = getString(R.string.roulette_rule_1) + "\n" +
                getString(R.string.roulette_rule_2) + "\n" +
                getString(R.string.roulette_rule_3) + "\n" +
                getString(
                    R.string.roulette_rule_4,
                    AppConfigManager.getCurrencySign() + (data.rewardMoneyLimit
                        ?: PromotionManager.getRewardMoneyLimit() ?: 0.0).formatAmount(0)
                ) + "\n" +
                getString(R.string.roulette_rule_5, data.cycleDays) + "\n" +
                getString(R.string.roulette_rule_6) + "\n" +
                getString(R.string.roulette_rule_7, AppConfigManager.getAppConfig().platformName)
    }

    private fun selectActivityInfoTab(m: ActivityRouletteDetailBinding) =
        selectTab(m.tvActivityInformation)

    private fun showLoginDialog() {
        CustomDialog(this).apply {
            setTitleText(null)
            setMessage(getString(R.string.roulette_login_tip))
            setConfirmText(getString(R.string.go_login))
            setOnConfirmClickListener {//确定按钮点击事件
                this@RouletteDetailActivity.toLogin(true)
                dismiss()
            }
            show()
        }
    }

    private fun startStatusCollection(c: ActivityRouletteDetailBinding) {
        loadJob = Job()
        // repeatOnLifecycle suspends the loop below STARTED and restarts it when the screen
        // returns. selectTab cancels this job before starting another one.
        loadJob = lifecycleScope.launch(mainDispatcher()) {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // keep the list scrolling one row at a time while the screen is visible
                while (isActive) {
                    delay(2000)
                    // The loop ends if the list has no linear layout manager.
                    val layoutManager = c.rvList.layoutManager as? LinearLayoutManager ?: break
                    // Example: with row 3 first visible, the target is row 4, snapped to the top
                    // two seconds later.
                    smoothScroller.targetPosition = layoutManager.findFirstVisibleItemPosition() + 1
                    layoutManager.startSmoothScroll(smoothScroller)
                }
            }
        }
    }

    private fun startPulseAnimation(view: View) {
        // Grows from 1x to 1.5x around the centre in 500 ms, then reverses, forever;
        // bindRouletteData stops it with clearAnimation.
        val animation = ScaleAnimation(
            1f, 1.5f,
            1f, 1.5f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 500
            fillAfter = false
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
        view.startAnimation(animation)
    }

    private fun updateTopInfoVisibility(m: ActivityRouletteDetailBinding) {
        // A user login shows the top info and its blinking stroke; otherwise the banner takes
        // their place.
        if (LoginManager.isUserLogin()) {
            m.clTopInfo.visibility = View.VISIBLE
            m.vAgentInviteStroke.visibility = View.VISIBLE
            m.ivBanner.visibility = View.GONE
        } else {
            m.clTopInfo.visibility = View.GONE
            m.vAgentInviteStroke.visibility = View.GONE
            m.ivBanner.visibility = View.VISIBLE
        }
    }

    /**
     * Returns early when the tapped tab is already selected, so callers that want a rebuild clear
     * isSelected first. After filling the adapter it resets to one page, scrolls to the top, and
     * restarts auto-scroll only for the two non-award tabs with more rows than a page.
     */
    private fun selectTab(selected: TextView): Unit = with(binding) {
        llNoData.visibility = View.GONE

        if (selected.id == tvActivityInformation.id) {
            if (tvActivityInformation.isSelected) return
            // Winner rows are phone, a fixed label and the reached amount; an empty winners list
            // shows the placeholder page.
            adapter.submit(
                if (PromotionManager.getRouletteWinningList().isEmpty()) placeholderRows
                else PromotionManager.getRouletteWinningList().map {
                    RouletteListItem(
                        it.phone.orEmpty(),
                        getString(R.string.roulette_winning_label),
                        it.activityReachMoney?.formatAmount() ?: ""
                    )
                },
                RouletteActivityInformationType.ACTIVITY_INFORMATION
            )
        } else if (selected.id == tvMyDetails.id) {//我的详情
            if (tvMyDetails.isSelected) return
            adapter.submit(
                if (viewModel.rewardList().isEmpty()) placeholderRows
                else viewModel.rewardList().map {
                    // Reward rows show the creation time in the configured timezone, an empty
                    // middle column and the prize; a null createdAt is formatted as timestamp 0.
                    RouletteListItem(
                        TimeUtil.formatTimestamp(
                            (it.createdAt ?: "0").toLong(),
                            "yyyy-MM-dd HH:mm:ss",
                            TimeZone.getTimeZone(AppConfigManager.timezone())
                        ),
                        "",
                        it.prizeSpec?.formatAmountText() ?: ""
                    )
                },
                RouletteActivityInformationType.REWARD
            )
        } else if (selected.id == tvAwardRecord.id) {
            if (tvAwardRecord.isSelected) return
            // Unlike the other tabs, an empty award list shows the no-data view with no rows
            // instead of placeholders.
            if (viewModel.awardRecords().isEmpty()) {
                llNoData.visibility = View.VISIBLE
                adapter.submit(emptyList())
            } else adapter.submit(
                if (viewModel.awardRecords().isEmpty()) placeholderRows
                else viewModel.awardRecords().map {
                    RouletteListItem(
                        TimeUtil.formatTimestamp(
                            (it.createdAt ?: "0").toLong(),
                            "yyyy-MM-dd HH:mm",
                            TimeZone.getTimeZone(AppConfigManager.timezone())
                        ),
                        it.prizeSpec?.formatAmountText() ?: "",
                        (it.rewardStatus ?: 0L).toString()
                    )
                },
                RouletteActivityInformationType.AWARD_RECORD
            )
        }

        loadJob?.cancel()
        loadJob = null
        adapter.setDisplayCount(adapter.pageConfig().pageSize)
        rvList.scrollToPosition(0)

        // Example: with more rows than one page on the winners tab, auto-scroll starts; the award
        // tab never auto-scrolls because it is user-scrolled.
        if (adapter.items().size > adapter.pageConfig().pageSize && selected.id != tvAwardRecord.id) {
            startStatusCollection(this)
        }
        // Only the award record list accepts touch; its bottom-reached listener then pages in more
        // records.
        rvList.setTouchable(selected.id == tvAwardRecord.id)
        resetTab(tvActivityInformation)
        resetTab(tvMyDetails)
        resetTab(tvAwardRecord)
        selected.isSelected = true
        selected.alpha = 1.0f
        selected.setTextColor(selected.context.getColor(R.color.tab_selected_text))
        selected.setBackgroundResource(R.drawable.bg_tab_selected)
    }

    private fun resetTab(view: TextView) {
        view.isSelected = false
        view.alpha = 0.6f //透明度60%
        view.setTextColor(view.context.getColor(R.color.tab_unselected_text))
        view.setBackgroundResource(R.color.tab_unselected_background)
    }

    private fun bindInitialViews(m: ActivityRouletteDetailBinding) {
        with(m) {
            tvSign.text = AppConfigManager.getCurrencySign()
            tvSign.alpha = 0.6f
            tvPrize.text = "----------"
            tvPrize.alpha = 0.6f
            tvWithdraw.apply {
                isClickable = false
                alpha = .4f
            }
            progressIndicator.setProgressCompat(0, false)
            adapter.submit(placeholderRows)
            llNoData.visibility = View.GONE
            // The description is shown only when it is non-empty and not the literal text "null";
            // escaped "\n" sequences become real line breaks.
            if (PromotionManager.getPromotionRoulette()?.activityDesc.isNullOrEmpty().not() &&
                "null" != PromotionManager.getPromotionRoulette()?.activityDesc
            ) {
                tvActivityDesc.text =
                    PromotionManager.getPromotionRoulette()?.activityDesc?.replace("\\n", "\n")
            }
        }
    }

    /**
     * Sizes every view through the dp helpers and attaches all click and scroll listeners, so it
     * must run before any data is bound.
     */
    private fun applyLayoutDimensions(m1: ActivityRouletteDetailBinding) {
        with(m1) {
            vStatusBar.setViewHeight(DimenUtils.statusBarHeight())
            // Once the remote background loads, it is scaled to the 390 dp design width.
            ivBackground.loadUrl(
                OnlineResourceManager.staticRouletteUrl(
                    OnlineResourceManager.RouletteType.DETAIL,
                    "bg_roulette_detail_full_screen"
                ),
                onSuccess = { scaleBackgroundImage(ivBackground, it) }
            )
            ivBack.apply {
                setViewSize(36.dp<Int>(), 36.dp<Int>())
                setViewMargins(start = 4.dp<Int>(), top = 7.dp<Int>())
                val padding = 8.dp<Int>()
                setPadding(padding, padding, padding, padding)
                setOnClickListener { onBackClick() }
            }
            ivHelp.apply {
                setViewSize(28.dp<Int>(), 28.dp<Int>())
                val padding = 6.dp<Int>()
                setPadding(padding, padding, padding, padding)
                setOnClickListener { showHelpTip(m1) }
            }
            tvSign.setViewMargins(start = 32.dp<Int>())
            tvPrize.setViewMargins(start = 3.dp<Int>(), top = 76.dp<Int>(), end = 4.dp<Int>())
            tvWithdraw.apply {
                setViewSize(89.dp<Int>(), 28.dp<Int>())
                setViewMargins(end = 32.dp<Int>())
                setPadding(8.dp<Int>(), 0, 8.dp<Int>(), 0)
                setOnClickListener { showRouletteDialog() }
            }
            vClickEffect.setViewSize(40.dp<Int>(), 40.dp<Int>())
            vFinger.apply {
                setViewSize(23.dp<Int>(), 41.dp<Int>())
                setViewMargins(start = 30.dp<Int>(), top = 10.dp<Int>())
            }
            progressIndicator.apply {
                setViewSize(326.dp<Int>(), 6.dp<Int>())
                setViewMargins(top = 115.dp<Int>())
                trackThickness = 6.dp<Int>()
                trackCornerRadius = 4.dp<Int>()
            }
            tvDeadline.setViewMargins(top = 8.dp<Int>())
            vAgentInviteStroke.apply {
                setViewSize(358.dp<Int>(), 48.dp<Int>())
                // Blinks the stroke from opaque to clear every 150 ms, restarting each cycle.
                val alphaAnimation = AlphaAnimation(1f, 0f).apply {
                    repeatCount = Animation.INFINITE
                    duration = 150
                }
                startAnimation(alphaAnimation)
            }
            ivBanner.apply {
                setViewSize(366.dp<Int>(), 136.dp<Int>())
                setViewMargins(top = 32.dp<Int>())
                // The banner image name ends with the current language code.
                loadUrl(
                    OnlineResourceManager.staticRouletteUrl(
                        OnlineResourceManager.RouletteType.DETAIL,
                        "ic_roulette_detail_banner_" + AppConfigManager.getXLang()
                    )
                )
            }
            tvDesc2.setViewMargins(start = 20.dp<Int>(), top = 524.dp<Int>(), end = 20.dp<Int>())
            vInvite.apply {
                setViewSize(350.dp<Int>(), 40.dp<Int>())
                setViewMargins(top = 16.dp<Int>())
                setOnClickListener { onInviteClick(it) }
            }
            ivInviteIcon.apply {
                setViewSize(24.dp<Int>(), 24.dp<Int>())
                setViewMargins(end = 8.dp<Int>())
            }
            llTabs.apply {
                setViewHeight(36.dp<Int>())
                setViewMargins(top = 14.dp<Int>())
            }
            tvActivityInformation.apply {
                setViewMargins(4.dp<Int>(), 4.dp<Int>(), 2.dp<Int>(), 4.dp<Int>())
                setPadding(12.dp<Int>(), 0, 12.dp<Int>(), 0)
                setOnClickListener { onActivityInfoTabClick(tvActivityInformation) }
            }
            tvMyDetails.apply {
                setViewMargins(2.dp<Int>(), 4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>())
                setPadding(12.dp<Int>(), 0, 12.dp<Int>(), 0)
                setOnClickListener { onMyDetailsTabClick(tvMyDetails) }
            }
            tvAwardRecord.apply {
                setViewMargins(2.dp<Int>(), 4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>())
                setPadding(12.dp<Int>(), 0, 12.dp<Int>(), 0)
                setOnClickListener { onAwardRecordTabClick(tvAwardRecord) }
            }
            cvList.apply {
                setViewSize(354.dp<Int>(), 140.dp<Int>())
                setViewMargins(top = 13.dp<Int>())
            }
            ivNoData.setViewSize(120.dp<Int>(), 100.dp<Int>())
            tvNoData.setViewMargins(top = (-7).dp<Int>())
            vRule.setViewMargins(top = 1.5.dp<Int>())
            vRuleLineStart.apply {
                setViewHeight(3.dp<Int>())
                setViewMargins(top = 34.5.dp<Int>())
            }
            vRuleLineEnd.setViewHeight(3.dp<Int>())
            tvRuleTitle.setPadding(27.dp<Int>(), 0, 27.dp<Int>(), 2.dp<Int>())
            tvRules.apply {
                setViewMargins(start = 20.dp<Int>(), top = 30.5.dp<Int>(), end = 20.dp<Int>())
                // setLineHeight exists only from API 28; older devices keep the default spacing.
                if (Build.VERSION.SDK_INT >= 28) setLineHeight(20.dp<Int>())
            }
            tvActivityDesc.apply {
                setViewMargins(start = 20.dp<Int>(), top = 6.dp<Int>(), end = 20.dp<Int>())
                if (Build.VERSION.SDK_INT >= 28) setLineHeight(20.dp<Int>())
            }
            rouletteView.apply {
                setViewMargins(top = 155.dp<Int>())
                setType(RouletteType.DETAIL_ACTIVITY)
                // A stopped wheel triggers a roulette refresh, whose emission shows the prize
                // dialog and the updated counter.
                setWhenScrollFinish { onRouletteScrollEnd() }
                setAfterScrollFinish { onAfterScrollEnd() }
                setOnPointerClick { onPointerClick(this, m1, it) }
            }
            rvList.apply {
                setTouchable(false)
                this.adapter = this@RouletteDetailActivity.adapter
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(
                            recyclerView,
                            newState
                        )
                        // canScrollVertically(1) being false means the list is at the bottom; each
                        // scroll-state change there loads award records for logged-in users.
                        if (!recyclerView.canScrollVertically(1) && LoginManager.isLogin()) {
                            viewModel.loadAwardRecords()
                        }
                    }
                })
            }
        }
    }

    private fun showHelpTip(m: ActivityRouletteDetailBinding) =
        m.svContent.smoothScrollTo(
            m.tvRuleTitle.x.toInt(),
            (m.tvRuleTitle.y).toInt()
        )

    private fun showRouletteDialog() {
        showSingleDialog<RouletteWithdrawDialog>()
    }

    private fun onBackClick() = finish()

    private fun onActivityInfoTabClick(view: TextView) = selectTab(view)

    private fun onMyDetailsTabClick(view: TextView) = selectTab(view)

    private fun onAwardRecordTabClick(view: TextView) = selectTab(view)

    private fun onRouletteScrollEnd() {
        viewModel.refreshRoulette()
    }

    private fun onAfterScrollEnd() {

    }

    private fun onPointerClick(view: RouletteActivityView, m: ActivityRouletteDetailBinding, clicked: View) {
        // Feedback plays on every tap, before any check.
        clicked.performClickFeedback()
        // Checks run in order: logged-in users get an ended toast when status is 2; logged-in
        // users with a null or non-zero count draw; logged-in users with zero draws get nothing;
        // everyone else gets the login dialog.
        if (LoginManager.isUserLogin()
            && PromotionManager.getRouletteData()?.status == 2
        ) {
            showToast(getString(R.string.roulette_activity_ended))
            return
        }
        if (LoginManager.isUserLogin()) {
            val drawTimes = PromotionManager.getDrawTimes()
            if (drawTimes == null || drawTimes != 0L) {
                // Optimistically shows one draw fewer before the server answers, with null shown
                // as 0; drawFailure restores the real count.
                view.setRouletteCounter(PromotionManager.getDrawTimes()?.minus(1L) ?: 0L)
                m.rouletteView.startRolling()
                drawPending = true
                viewModel.draw()
                return
            }
        }
        if (LoginManager.isUserLogin().not())
            showLoginDialog()
    }

    private fun onInviteClick(view: View) {
        if (LoginManager.isUserLogin().not())
            showLoginDialog()
        else {
            val r = PromotionManager.getRouletteData()
            if (null != r)
                (inviteFriendDialogClass()
                    .getDeclaredConstructor(Boolean::class.java, String::class.java, String::class.java)
                    .newInstance(true, r.promoteAppSort, r.promotionLink) as DialogFragment)
                    .show(supportFragmentManager, "InviteFriendDialog")
        }
    }

    private fun scaleBackgroundImage(view: ImageView, it: Drawable) {
        // Scale is 390 dp in pixels divided by the image width, applied to both axes. Example:
        // density 3 gives 1170 px, and a 780 px image is scaled by 1.5.
        val screenWidth = 390.dp<Int>().toFloat()

        val scale = screenWidth / it.intrinsicWidth
        view.scaleType = ImageView.ScaleType.MATRIX
        val matrix = Matrix().apply { setScale(scale, scale) }
        view.imageMatrix = matrix
    }

    // Reuses the dialog already shown under the class name as tag, otherwise creates and shows a new one.
    private inline fun <reified T : DialogFragment> showSingleDialog(): T {
        // The simple class name is the tag, so at most one dialog of each type is found and
        // reused.
        val tag = T::class.java.simpleName
        val fragmentManager = supportFragmentManager
        (fragmentManager.findFragmentByTag(tag) as? T)?.let { dialog ->
            if (!dialog.isAdded) dialog.show(fragmentManager, tag)
            return dialog
        }
        // New dialogs need a public no-argument constructor.
        return T::class.java.getConstructor().newInstance().apply {
            arguments = null
            show(fragmentManager, tag)
        }
    }

    // Scales a dp value by the screen density; non-zero values below one pixel become one pixel.
    private inline fun <reified T : Number> Int.dp(): T {
        // Example: at density 2.75, 36 becomes 99.0, or 99 as Int. For Int and Long, results
        // between 0 and 1 pixel become 1, and negatives such as -7 pass through scaled.
        val value = this * densityScale()
        return when (T::class) {
            Float::class -> value as T
            Double::class -> value.toDouble() as T
            Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
            Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
            else -> throw IllegalStateException("Type not supported")
        }
    }

    /**
     * Allows fractional dp such as 34.5; at density 3 that is 103.5, which roundToInt turns into
     * 104.
     */
    private inline fun <reified T : Number> Double.dp(): T {
        val value = densityScale() * this
        return when (T::class) {
            Float::class -> value.toFloat() as T
            Double::class -> value as T
            Int::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToInt() as T
            Long::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToLong() as T
            else -> throw IllegalStateException("Type not supported")
        }
    }

    companion object {
        /**
         * Eight empty prize entries stand in for the wheel while the server sends no prizes.
         */
        private val PLACEHOLDER_PRIZES: List<RoulettePrizeOutput.Data> = List(8) { RoulettePrizeOutput.Data() }
    }
}
