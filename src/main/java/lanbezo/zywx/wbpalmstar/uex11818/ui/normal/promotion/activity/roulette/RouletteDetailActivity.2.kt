/*
 * Shows a roulette promotion detail screen: onResume asks the view model for roulette state, the
 * winning list, rewards and award records, and collectors registered in onCreate render each
 * result as it arrives. A draw starts when the wheel pointer is clicked. The counter drops
 * locally, the wheel spins, and the draw result stops it at a prize index. The wheel's
 * scroll-finish callback then reloads the roulette, and bindRouletteData shows the win dialog, the
 * counting reward amount, progress, countdown and rule text. Three tabs share one RecyclerView
 * adapter, and selectTab swaps its data and controls auto scrolling. Jobs, the timer and animators
 * live in fields, so they can be cancelled before being replaced and again in onDestroy.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.roulette

import android.animation.ValueAnimator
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
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import bt.AppComponent
import com.fuzh.vnsx3.vnsxv3.databinding.RouletteDetailBinding
import display.DensityUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ns.ClaimRewardDialog
import ns.RouletteAdapter
import ns.RouletteInfoItem
import ns.RouletteViewModel
import ns.WinPrizeDialog
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.RouletteOutput
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.RoulettePrizeOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import pn.DialogRegistry
import app.base.BaseActivity
import ss.ButtonAnimator
import app.common.NavigationHelper as NavigationUtil
import ss.NumberFormatKt
import ss.StatusBarUtils
import app.common.ToastUtils
import wm.AppColors
import res.AppDrawables
import wm.StringRes
import app.dialog.ConfirmDialog
import yj.DispatcherProvider
import yj.FlowUtils
import yj.ImageLoadUtils
import yj.LayoutParamsHelper
import zj.LazyDelegate
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * onCreate wires views and collectors once. onResume repeats every load, so the screen refreshes
 * each time it comes back to the front, for example after the login screen opened from
 * showLoginDialog.
 */
class RouletteDetailActivity : BaseActivity() {
    /**
     * The factory from AppComponent.instance() is taken when the activity is constructed, and the
     * ViewModelProvider call is deferred to the delegate; the first access is in onCreate.
     */
    private val viewModel: RouletteViewModel by AppComponent.instance().let { factory ->
        LazyDelegate { ViewModelProvider(this, factory)[RouletteViewModel::class.java] }
    }
    /**
     * Its root becomes the content view in onCreate, and every view reference in this class goes
     * through it.
     */
    private val binding: RouletteDetailBinding by LazyDelegate { RouletteDetailBinding.inflate(layoutInflater) }
    /**
     * One adapter serves all three tabs; its pageConfig.pageSize sets the placeholder count, the
     * visible window reset in selectTab and the first auto-scroll target.
     */
    private val adapter by lazy { RouletteAdapter() }
    /**
     * Reused for every auto-scroll step; SNAP_TO_START aligns the target row with the top edge of
     * the list instead of the nearest edge.
     */
    private val smoothScroller by lazy {
        object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
    }
    /**
     * Holds the auto-scroll coroutine; selectTab cancels it before any new list is shown, and
     * onDestroy cancels it too.
     */
    private var scrollJob: Job? = null
    private var secondaryJob: Job? = null
    /**
     * Replaced on each bindRouletteData call, cleared in its own onFinish, cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Counts tvPrize up to the reward money; cancelled before each restart so two animations never
     * write tvPrize at the same time.
     */
    private var rewardAnimator: ValueAnimator? = null
    private var secondaryAnimator: ValueAnimator? = null
    // Set while a draw is running, so the counter update waits for the wheel to stop
    private var isDrawing = false
    // Set while the award record list is rebuilt for a new page, so the list keeps its position
    private var keepListPosition = false
    /**
     * Built while the activity is constructed, which forces the lazy adapter to exist first;
     * pageSize rows of dashes stand in for the first two tabs' lists until real data arrives or
     * while they are empty.
     */
    private val placeholderItems = MutableList(adapter.pageConfig.pageSize) {
        RouletteInfoItem("------", "------", "------")
    }
    // Amount of the last won prize, shown once the wheel has stopped
    private var prizeAmount = 0.0

    /**
     * Runs on the tapped tab: it fills the shared adapter with that tab's rows, then restyles all
     * three tabs so only the receiver looks selected. Each branch returns early when its tab is
     * already selected, so a repeated tap keeps the list and its scroll; the award-record
     * collector clears isSelected first to force a rebuild.
     */
    private fun TextView.selectTab() {
        val c = binding
        c.llNoData.visibility = View.GONE
        if (id == c.tvActivityInformation.id) {
            if (c.tvActivityInformation.isSelected)
                return
            // Rows are phone, a fixed reach label and the formatted reach money; null fields
            // become empty strings.
            adapter.setData(if (PromotionManager.rouletteWinningList.isEmpty()) placeholderItems else PromotionManager.rouletteWinningList.map {
                RouletteInfoItem(
                    it.phone ?: "",
                    getString(StringRes.rouletteReachLabel),
                    it.activityReachMoney?.let { money -> NumberFormatKt.formatNumber(money) } ?: ""
                )
            }, RouletteActivityInformationType.ACTIVITY_INFORMATION)
        } else if (id == c.tvMyDetails.id) {
            if (c.tvMyDetails.isSelected)
                return
            // Rows are the creation time with seconds in the configured timezone, an empty middle
            // column and the formatted prize spec. A null createdAt becomes 0, while a non-numeric
            // one makes toLong throw.
            adapter.setData(if (viewModel.rewardList.isEmpty()) placeholderItems else viewModel.rewardList.map {
                RouletteInfoItem(
                    TimeUtil.formatTime(
                        (it.createdAt ?: "0").toLong(),
                        "yyyy-MM-dd HH:mm:ss",
                        TimeZone.getTimeZone(AppConfigManager.timezone())
                    ),
                    "",
                    it.prizeSpec?.let { spec -> NumberFormatKt.formatText(spec) } ?: ""
                )
            }, RouletteActivityInformationType.REWARD)
        } else if (id == c.tvAwardRecord.id) {
            if (c.tvAwardRecord.isSelected)
                return
            // Unlike the other two tabs, an empty award list shows the no-data view over an empty
            // adapter rather than placeholders.
            if (viewModel.awardRecordList.isEmpty()) {
                c.llNoData.visibility = View.VISIBLE
                adapter.setData(emptyList())
            } else {
                adapter.setData(if (viewModel.awardRecordList.isEmpty()) placeholderItems else viewModel.awardRecordList.map {
                    // Each row holds a minute-precision time, the prize spec and rewardStatus as
                    // text; a null status shows as "0".
                    val createdAt = it.createdAt ?: "0"
                    RouletteInfoItem(
                        TimeUtil.formatTime(
                            createdAt.toLong(),
                            "yyyy-MM-dd HH:mm",
                            TimeZone.getTimeZone(AppConfigManager.timezone())
                        ),
                        it.prizeSpec?.let { spec -> NumberFormatKt.formatText(spec) } ?: "",
                        (it.rewardStatus ?: 0L).toString()
                    )
                }, RouletteActivityInformationType.AWARD_RECORD)
            }
        }
        // Stop the previous auto scroll before showing the new list
        scrollJob?.cancel()
        scrollJob = null
        // keepListPosition is true only while the award-record collector rebuilds the list after
        // more records load, so the user stays where they scrolled. Otherwise the visible count
        // returns to one page and the list jumps to row 0.
        if (!keepListPosition) {
            adapter.setVisibleCount(adapter.pageConfig.pageSize)
            c.rvInformation.scrollToPosition(0)
        }
        // Auto scroll needs more rows than a page: with a page size of 5, eight rows scroll and
        // five do not. The award record tab never auto scrolls, since scrolling it to the bottom
        // is what loads more records.
        if (adapter.items.size > adapter.pageConfig.pageSize && id != c.tvAwardRecord.id) startAutoScroll(c)
        // Only the award record tab gets setTouchable(true), matching the scroll listener that
        // pages in more records.
        c.rvInformation.setTouchable(id == c.tvAwardRecord.id)
        c.tvActivityInformation.unselectTab()
        c.tvMyDetails.unselectTab()
        c.tvAwardRecord.unselectTab()
        isSelected = true
        alpha = 1f
        setTextColor(context.getColor(AppColors.tabTextSelected))
        setBackgroundResource(AppDrawables.bgTabSelected)
    }

    /**
     * Dims a tab to 60% alpha with unselected colors; selectTab calls it on all three tabs before
     * restyling the receiver.
     */
    private fun TextView.unselectTab() {
        isSelected = false
        alpha = 0.6f
        setTextColor(context.getColor(AppColors.tabTextUnselected))
        setBackgroundResource(AppColors.tabBackgroundUnselected)
    }

    /**
     * Puts the top area into its not-yet-loaded state before the first bind: dashes for the prize,
     * a dimmed sign, a disabled receive button at 40% alpha, zero progress and placeholder rows.
     */
    private fun RouletteDetailBinding.initData() {
        tvSign.apply {
            text = AppConfigManager.currencySign
            alpha = 0.6f
        }
        tvPrize.apply {
            text = "----------"
            alpha = 0.6f
        }
        tvReceive.apply {
            isClickable = false
            alpha = 0.4f
        }
        progressReward.setProgressCompat(0, false)
        adapter.setData(placeholderItems)
        llNoData.visibility = View.GONE
        val activityDesc = PromotionManager.promotionRoulette?.activityDesc
        // Literal backslash-n pairs in the description become real line breaks. A null or empty
        // description, or one containing the text "null", leaves the layout's own text.
        if (!activityDesc.isNullOrEmpty() && !activityDesc.contains("null")) {
            tvActivityDesc.text = PromotionManager.promotionRoulette?.activityDesc?.replace("\\n", "\n")
        }
    }

    /**
     * Sizes and margins are set in code through the dp extensions at the end of the document, and
     * every click and scroll handler is wired here.
     */
    private fun RouletteDetailBinding.initView() {
        LayoutParamsHelper.setHeight(vStatusBar, StatusBarUtils.getHeight(this@RouletteDetailActivity))
        ImageLoadUtils.loadImage(
            ivBackground,
            OnlineResourceManager.staticRouletteUrl(OnlineResourceManager.RouletteType.DETAIL, "bg_roulette_detail_full_screen"),
            onSuccess = { ivBackground.scaleType = ImageView.ScaleType.CENTER_CROP }
        )
        ivBack.apply {
            LayoutParamsHelper.setSize(this, 36.dp<Int>(), 36.dp<Int>())
            LayoutParamsHelper.setMargins(this, start = 4.dp<Int>(), top = 7.dp<Int>())
            val padding = 8.dp<Int>()
            setPadding(padding, padding, padding, padding)
            setOnClickListener { finish() }
        }
        ivRule.apply {
            LayoutParamsHelper.setSize(this, 28.dp<Int>(), 28.dp<Int>())
            val padding = 6.dp<Int>()
            setPadding(padding, padding, padding, padding)
            // Scrolls using tvRuleTitle's x and y, which View reports relative to the title's
            // parent.
            setOnClickListener { scrollView.smoothScrollTo(tvRuleTitle.x.toInt(), tvRuleTitle.y.toInt()) }
        }
        LayoutParamsHelper.setMargins(tvSign, start = 32.dp<Int>())
        LayoutParamsHelper.setMargins(tvPrize, start = 3.dp<Int>(), top = 76.dp<Int>(), end = 4.dp<Int>())
        tvReceive.apply {
            LayoutParamsHelper.setSize(this, 89.dp<Int>(), 28.dp<Int>())
            LayoutParamsHelper.setMargins(this, end = 32.dp<Int>())
            setPadding(8.dp<Int>(), 0, 8.dp<Int>(), 0)
            // Reuses a ClaimRewardDialog already added, otherwise creates one. bindRouletteData
            // makes this button clickable only once progress reaches 100%.
            setOnClickListener { findOrCreateDialog<ClaimRewardDialog>() }
        }
        LayoutParamsHelper.setSize(vClickEffect, 40.dp<Int>(), 40.dp<Int>())
        LayoutParamsHelper.setSize(vFinger, 23.dp<Int>(), 41.dp<Int>())
        LayoutParamsHelper.setMargins(vFinger, start = 30.dp<Int>(), top = 10.dp<Int>())
        progressReward.apply {
            LayoutParamsHelper.setSize(this, 326.dp<Int>(), 6.dp<Int>())
            LayoutParamsHelper.setMargins(this, top = 115.dp<Int>())
            trackThickness = 6.dp<Int>()
            trackCornerRadius = 4.dp<Int>()
        }
        LayoutParamsHelper.setMargins(tvDeadline, top = 8.dp<Int>())
        vAgentInviteStroke.apply {
            LayoutParamsHelper.setSize(this, 358.dp<Int>(), 48.dp<Int>())
            // The stroke fades from opaque to transparent every 150 ms, forever, jumping back to
            // opaque each cycle because the repeat mode stays at its restart default.
            startAnimation(AlphaAnimation(1.0f, 0.0f).apply {
                repeatCount = -1
                duration = 150
            })
        }
        ivBanner.apply {
            LayoutParamsHelper.setSize(this, 366.dp<Int>(), 136.dp<Int>())
            LayoutParamsHelper.setMargins(this, top = 32.dp<Int>())
            // The banner file name ends with AppConfigManager.xLang, so each value of it loads a
            // different image.
            ImageLoadUtils.loadImage(
                this,
                OnlineResourceManager.staticRouletteUrl(
                    OnlineResourceManager.RouletteType.DETAIL,
                    "ic_roulette_detail_banner_" + AppConfigManager.xLang
                )
            )
        }
        LayoutParamsHelper.setMargins(tvDesc2, start = 20.dp<Int>(), top = 524.dp<Int>(), end = 20.dp<Int>())
        vInvite.apply {
            LayoutParamsHelper.setSize(this, 350.dp<Int>(), 40.dp<Int>())
            LayoutParamsHelper.setMargins(this, top = 16.dp<Int>())
            setOnClickListener {
                // Logged-in users get the invite dialog by reflection: the class from
                // DialogRegistry must have a (Boolean, String, String) constructor, or
                // getDeclaredConstructor throws. Nothing opens while rouletteData is null.
                if (!LoginManager.isUserLogin()) {
                    showLoginDialog()
                } else {
                    PromotionManager.rouletteData?.let { data ->
                        (DialogRegistry.inviteFriendDialogClass()
                            .getDeclaredConstructor(Boolean::class.javaPrimitiveType, String::class.java, String::class.java)
                            .newInstance(true, data.promoteAppSort, data.promotionLink) as DialogFragment)
                            .show(supportFragmentManager, "InviteFriendDialog")
                    }
                }
            }
        }
        LayoutParamsHelper.setSize(ivInviteIcon, 24.dp<Int>(), 24.dp<Int>())
        LayoutParamsHelper.setMargins(ivInviteIcon, end = 8.dp<Int>())
        LayoutParamsHelper.setHeight(llTab, 36.dp<Int>())
        LayoutParamsHelper.setMargins(llTab, top = 14.dp<Int>())
        tvActivityInformation.apply {
            LayoutParamsHelper.setMargins(this, 4.dp<Int>(), 4.dp<Int>(), 2.dp<Int>(), 4.dp<Int>())
            setPadding(12.dp<Int>(), 0, 12.dp<Int>(), 0)
            setOnClickListener { selectTab() }
        }
        tvMyDetails.apply {
            LayoutParamsHelper.setMargins(this, 2.dp<Int>(), 4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>())
            setPadding(12.dp<Int>(), 0, 12.dp<Int>(), 0)
            setOnClickListener { selectTab() }
        }
        tvAwardRecord.apply {
            LayoutParamsHelper.setMargins(this, 2.dp<Int>(), 4.dp<Int>(), 4.dp<Int>(), 4.dp<Int>())
            setPadding(12.dp<Int>(), 0, 12.dp<Int>(), 0)
            setOnClickListener { selectTab() }
        }
        LayoutParamsHelper.setSize(cvInformation, 354.dp<Int>(), 140.dp<Int>())
        LayoutParamsHelper.setMargins(cvInformation, top = 13.dp<Int>())
        LayoutParamsHelper.setSize(ivNoData, 120.dp<Int>(), 100.dp<Int>())
        LayoutParamsHelper.setMargins(tvNoData, top = (-7).dp<Int>())
        LayoutParamsHelper.setMargins(vRule, top = 1.5.dp<Int>())
        LayoutParamsHelper.setHeight(vRuleLineStart, 3.dp<Int>())
        LayoutParamsHelper.setMargins(vRuleLineStart, top = 34.5.dp<Int>())
        LayoutParamsHelper.setHeight(vRuleLineEnd, 3.dp<Int>())
        tvRuleTitle.setPadding(27.dp<Int>(), 0, 27.dp<Int>(), 2.dp<Int>())
        LayoutParamsHelper.setMargins(tvRuleContent, start = 20.dp<Int>(), top = 30.5.dp<Int>(), end = 20.dp<Int>())
        // TextView.setLineHeight exists only from API 28, so older devices keep the layout's line
        // spacing.
        if (Build.VERSION.SDK_INT >= 28) {
            tvRuleContent.lineHeight = 20.dp<Int>()
        }
        LayoutParamsHelper.setMargins(tvActivityDesc, start = 20.dp<Int>(), top = 6.dp<Int>(), end = 20.dp<Int>())
        if (Build.VERSION.SDK_INT >= 28) {
            tvActivityDesc.lineHeight = 20.dp<Int>()
        }
        LayoutParamsHelper.setMargins(rouletteView, top = 155.dp<Int>())
        rouletteView.setType(RouletteType.DETAIL_ACTIVITY)
        // Reloading after the wheel stops makes rouletteFlow emit again, and that bind shows the
        // prize dialog for the amount stored by the drawResultFlow collector.
        rouletteView.setWhenScrollFinish {
            viewModel.loadRoulette()
        }
        rouletteView.setAfterScrollFinish { }
        rouletteView.setOnPointerClick { view ->
            ButtonAnimator.animateClick(view)
            // The closed check (status 2) applies only to logged-in users; guests fall through to
            // the login dialog.
            if (LoginManager.isUserLogin() && PromotionManager.rouletteData?.status == 2) {
                ToastUtils.show(this@RouletteDetailActivity, getString(StringRes.rouletteClosedTip))
                return@setOnPointerClick
            }
            // A null drawTimes also passes this check and shows a counter of 0. Otherwise,
            // drawTimes 3 shows 2 at once, before the server answers. A logged-in user with zero
            // draws gets no response.
            if (LoginManager.isUserLogin() && PromotionManager.drawTimes != 0L) {
                rouletteView.setRouletteCounter(PromotionManager.drawTimes?.minus(1L) ?: 0L)
                rouletteView.startSpin()
                isDrawing = true
                viewModel.draw()
                return@setOnPointerClick
            }
            if (!LoginManager.isUserLogin()) showLoginDialog()
        }
        rvInformation.setTouchable(false)
        rvInformation.adapter = this@RouletteDetailActivity.adapter
        // Fires on every scroll state change while the list cannot move further down, on any tab,
        // so one swipe at the bottom can request award records more than once.
        rvInformation.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!recyclerView.canScrollVertically(1))
                    viewModel.loadAwardRecords()
            }
        })
    }

    /**
     * Runs on every rouletteFlow emission, after a draw as well as on each resume; null data
     * changes nothing.
     */
    private fun RouletteDetailBinding.bindRouletteData(data: RouletteOutput.Data?) {
        data ?: return
        // Runs apart from the rest of the bind, so the dialogs and amounts below update at once
        // while the counter may lag 4000 ms. Guests always see 1. isDrawing is cleared before the
        // wait, so a second emission during it sets the counter right away.
        lifecycleScope.launch(DispatcherProvider.get()) {
            // Wait until the wheel has stopped before showing the remaining draws
            if (isDrawing) {
                isDrawing = false
                delay(4000L)
            }
            rouletteView.setRouletteCounter(if (LoginManager.isGuestLogin()) 1L else PromotionManager.drawTimes)
        }
        // A prizeAmount of 0.0 means no pending win. Then a REACHED_GOAL dialog appears only when
        // the roulette has status 2 and isRouletteCloseAtSameDay is false. A win of 12.5 shows a
        // PRIZE dialog for 12.5 and resets the amount to 0.0, so the next reload does not show it
        // again.
        if (prizeAmount == 0.0) {
            if (data.status == 2 && !PromotionManager.isRouletteCloseAtSameDay(this@RouletteDetailActivity)) {
                findOrCreateDialog<WinPrizeDialog>().setPrizeType(WinPrizeType.REACHED_GOAL)
            }
        } else {
            findOrCreateDialog<WinPrizeDialog>().apply {
                setPrizeType(WinPrizeType.PRIZE)
                setPrizeAmount(prizeAmount)
            }
            prizeAmount = 0.0
        }
        tvSign.alpha = 1.0f
        tvPrize.alpha = 1.0f
        rewardAnimator?.cancel()
        rewardAnimator = null
        // Counts from 0 to rewardMoney over 2000 ms, formatting each frame; a null reward animates
        // to 0.
        ValueAnimator.ofFloat(0.0f, data.rewardMoney?.toFloat() ?: 0f)
            .apply {
                duration = 2000
                addUpdateListener { animator ->
                    tvPrize.text = NumberFormatKt.formatNumber(animator.animatedValue as Float)
                }
                rewardAnimator = this
                start()
            }
        // The limit falls back from the roulette data to PromotionManager.rewardMoneyLimit, then
        // to 0.
        tvRewardLimit.text = "/ " + NumberFormatKt.formatNumber(data.rewardMoneyLimit ?: PromotionManager.rewardMoneyLimit ?: 0.0)
        if (data.rewardMoneyLimit != null) {
            // For example, 30 of 120 gives 25% and a disabled button, while 130 of 120 gives
            // 108.3, capped to 100, and enables it. A zero limit with positive money gives
            // Infinity, capped to 100. Zero over zero gives NaN, which toInt turns into 0, and the
            // button stays disabled.
            var percent = (data.rewardMoney ?: 0.0) / data.rewardMoneyLimit!! * 100
            if (percent > 100.0) percent = 100.0
            progressReward.setProgressCompat(percent.toInt(), false)
            tvReceive.apply {
                isClickable = percent >= 100.0
                alpha = if (percent >= 100.0) 1.0f
                else 0.4f
            }
        } else {
            progressReward.setProgressCompat(0, false)
            tvReceive.apply {
                isClickable = false
                alpha = 0.4f
            }
        }
        // The pulsing click effect and finger appear only when both values are known and the money
        // has reached the limit, e.g. 120 of 120. Otherwise the running animation is cleared first
        // so it does not keep drawing.
        if (data.rewardMoney == null || data.rewardMoneyLimit == null ||
            data.rewardMoneyLimit!! - data.rewardMoney!! > 0.0) {
            vClickEffect.clearAnimation()
            vClickEffect.visibility = View.GONE
            vFinger.visibility = View.GONE
        } else {
            vClickEffect.visibility = View.VISIBLE
            vClickEffect.startScaleAnimation()
            vFinger.visibility = View.VISIBLE
        }
        countDownTimer?.cancel()
        countDownTimer = null
        tvDeadline.text = ""
        data.endTime?.also { endTime ->
            countDownTimer = object : CountDownTimer(endTime.toLong() - System.currentTimeMillis(), 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    val seconds = millisUntilFinished / 1000
                    // Hours do not wrap at a day: 90061 seconds left shows "25:01:01".
                    tvDeadline.text = String.format(
                        Locale.US,
                        "%02d:%02d:%02d",
                        seconds / 3600,
                        seconds / 60 % 60,
                        seconds % 60
                    )
                }

                override fun onFinish() {
                    countDownTimer?.cancel()
                    countDownTimer = null
                    tvDeadline.text = ""
                }
            }
            countDownTimer?.start()
        }
        val moneyLimit = data.rewardMoneyLimit ?: PromotionManager.rewardMoneyLimit ?: 0.0
        // Seven rule lines joined by newlines. The limit line carries the currency sign plus the
        // limit with no decimals, and the cycle line inserts data.cycleDays.
        tvRuleContent.text = getString(StringRes.rouletteRule1) + "\n" +
            getString(StringRes.rouletteRule2) + "\n" +
            getString(StringRes.rouletteRule3) + "\n" +
            getString(StringRes.rouletteRuleLimit, AppConfigManager.currencySign + NumberFormatKt.formatNumber(moneyLimit, 0)) + "\n" +
            getString(StringRes.rouletteRuleCycleDays, data.cycleDays) + "\n" +
            getString(StringRes.rouletteRule6) + "\n" +
            getString(StringRes.rouletteRule7)
    }

    /**
     * Called on each winningListFlow emission; when the tab is already selected, selectTab returns
     * before touching the list.
     */
    private fun RouletteDetailBinding.showActivityInformation() {
        tvActivityInformation.selectTab()
    }

    private fun showLoginDialog() {
        // A title-less confirm dialog; confirming opens the login screen and dismisses the dialog,
        // and no cancel handler is set here.
        ConfirmDialog(this).apply {
            setTitleText(null)
            setMessage(getString(StringRes.loginTip))
            setConfirmText(getString(StringRes.goLogin))
            setOnConfirmClickListener {
                NavigationUtil.toLogin(this@RouletteDetailActivity, true, false)
                dismiss()
            }
        }.show()
    }

    private fun startAutoScroll(c: RouletteDetailBinding) {
        scrollJob = Job()
        scrollJob = lifecycleScope.launch(DispatcherProvider.get()) {
            // repeatOnLifecycle restarts the block each time the activity reaches STARTED and
            // cancels it when it drops below. Each restart begins again at position pageSize.
            this@RouletteDetailActivity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                var position = adapter.pageConfig.pageSize
                // Every 2 s the next row is scrolled to the top until itemCount is reached: a page
                // size of 5 with 8 items targets rows 5, 6 and 7, then stops.
                while (position < adapter.itemCount) {
                    delay(2000L)
                    smoothScroller.targetPosition = position
                    c.rvInformation.layoutManager?.startSmoothScroll(smoothScroller)
                    position++
                }
            }
        }
    }

    private fun View.startScaleAnimation() {
        // Scales from 1x to 1.5x about the view's centre over 500 ms, reversing forever, which
        // gives a steady pulse; bindRouletteData stops it with clearAnimation.
        startAnimation(ScaleAnimation(
            1f, 1.5f,
            1f, 1.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 500
            fillAfter = false
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    /**
     * Called from onResume, so the top info and banner follow any login that happened while the
     * screen was away.
     */
    private fun RouletteDetailBinding.updateLoginViews() {
        if (LoginManager.isUserLogin()) {
            clTopInfo.visibility = View.VISIBLE
            vAgentInviteStroke.visibility = View.VISIBLE
            ivBanner.visibility = View.GONE
        }
        else {
            clTopInfo.visibility = View.GONE
            vAgentInviteStroke.visibility = View.GONE
            ivBanner.visibility = View.VISIBLE
        }
    }

    // Reuses a dialog already added under its class name, otherwise creates and shows a new one
    private inline fun <reified T : DialogFragment> findOrCreateDialog(): T {
        val tag = T::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existingFragment = fragmentManager.findFragmentByTag(tag)
        // A fragment holding the tag but of another class is ignored, and a new dialog is created
        // under the same tag.
        if (existingFragment != null) {
            val existingDialog = existingFragment as? T
            if (existingDialog != null) {
                // A found dialog that is no longer added is shown again rather than recreated.
                if (!existingDialog.isAdded)
                    existingDialog.show(fragmentManager, tag)
                return existingDialog
            }
        }
        // T needs a public no-argument constructor, or getConstructor throws.
        return T::class.java.getConstructor().newInstance().apply {
            arguments = null
            show(fragmentManager, tag)
        }
    }

    /**
     * Views are configured and given placeholder data before the collectors start. The loads
     * themselves begin in onResume, after every collector exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Lays content under the status bar and makes the bar transparent; vStatusBar, sized in
        // initView, keeps the content clear of it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = 0
        val c = binding
        c.initView()
        c.initData()
        // A null id is stored as 0. The loading dialog shown in onResume is hidden here, or by a
        // draw error.
        FlowUtils.collectIn(viewModel.rouletteFlow, this) { data ->
            viewModel.setRouletteId(data.id ?: 0L)
            c.bindRouletteData(data)
            loadingDialog.setShowing(false)
        }
        FlowUtils.collectIn(viewModel.prizeListFlow, this) { prizes ->
            c.rouletteView.setPrizeList(prizes.ifEmpty { emptyPrizes })
        }
        // The amount waits in prizeAmount until the wheel stops and the reload binds. A null
        // amount becomes 0.0, so no prize dialog appears.
        FlowUtils.collectIn(viewModel.drawResultFlow, this) { (prizeIndex, amount) ->
            prizeAmount = amount ?: 0.0
            c.rouletteView.stopAt(prizeIndex.toLong())
        }
        FlowUtils.collectIn(viewModel.winningListFlow, this) {
            c.showActivityInformation()
        }
        // Clears isSelected so selectTab does not return early, and sets keepListPosition only
        // around the rebuild, so newly paged records appear without a jump to the top. Nothing
        // changes when another tab is selected.
        FlowUtils.collectIn(viewModel.awardRecordFlow, this) {
            lifecycleScope.launch(DispatcherProvider.get()) {
                if (c.tvAwardRecord.isSelected) {
                    c.tvAwardRecord.isSelected = false
                    keepListPosition = true
                    c.tvAwardRecord.selectTab()
                    keepListPosition = false
                }
            }
        }
        // Clears isDrawing so the next counter update is not delayed, and stops the spin. It also
        // restores the counter to drawTimes, undoing the local decrement from the pointer click.
        // The callback passed to showError navigates home only when backToHome is set.
        FlowUtils.collectIn(viewModel.drawErrorFlow, this) { (error, backToHome) ->
            loadingDialog.setShowing(false)
            isDrawing = false
            c.rouletteView.stopSpin()
            c.rouletteView.setRouletteCounter(PromotionManager.drawTimes)
            showError(error?.msg) {
                if (backToHome) NavigationUtil.navigate(this@RouletteDetailActivity, NavPage.Main.Home())
            }
        }
    }

    /**
     * Cancels every held coroutine, timer and animator before the activity is torn down, so none
     * of them writes to views afterwards.
     */
    override fun onDestroy() {
        scrollJob?.cancel()
        scrollJob = null
        secondaryJob?.cancel()
        secondaryJob = null
        countDownTimer?.cancel()
        countDownTimer = null
        rewardAnimator?.cancel()
        rewardAnimator = null
        secondaryAnimator?.cancel()
        secondaryAnimator = null
        super.onDestroy()
    }

    /**
     * Each resume shows the loading dialog and triggers all four loads.
     */
    override fun onResume() {
        super.onResume()
        binding.updateLoginViews()
        loadingDialog.setShowing(true)
        viewModel.loadRoulette()
        viewModel.loadWinningList()
        viewModel.loadRewardList()
        viewModel.loadAwardRecords()
    }

    companion object {
        /**
         * Eight default prize entries stand in for an empty prize list.
         */
        private val emptyPrizes = List(8) { RoulettePrizeOutput.Data() }
    }
}

// Converts dp to pixels as the requested number type; positive values below one pixel become one
private inline fun <reified T : Number> Int.dp(): T {
    // Multiplies by the display density, then converts to the reified type T, which the callers in
    // this document give as Int.
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        // Positive values under one pixel become 1, so 1 dp at density 0.75 gives 1 rather than 0;
        // zero stays 0, and negatives such as the -7 dp margin keep their sign.
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Same conversion for fractional dp values such as 1.5 and 34.5: 1.5 dp at density 3 gives 4.5,
 * which roundToInt turns into 5.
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
