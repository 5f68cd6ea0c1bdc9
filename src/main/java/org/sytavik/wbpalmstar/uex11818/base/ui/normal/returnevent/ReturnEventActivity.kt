/*
 * Shows a return-event screen: it styles a fixed layout, then updates it from the view model's
 * flows. onCreate sets the content, styles the status bar and views, wires clicks and subscribes
 * to the claim, reward-log, deposit, countdown, level-up and deposit-progress flows before calling
 * refresh. The deposit-progress flow sets targetAmount, currentAmount and state. updateState, the
 * adapter and the locked-entry DepositDialog all read these values. A successful claim or deposit,
 * and every level-up message, call refresh again, which feeds the flows anew. Almost every size,
 * font and fragment choice branches on whether ThemeManager.currentTheme() is "ph".
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.returnevent

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.commit

import app.home.category.RewardLogAdapter
import app.appearance.ThemeManager
import app.base.BaseActivity
import app.common.LoadingHelper
import app.common.MoneyFormatter
import app.common.ToastUtils
import delegate.viewBinding
import delegate.getValue
import delegate.viewModel as activityViewModel
import dialog.DepositDialog
import dialog.RulesDialog
import display.density
import ext.collectIn
import ext.loadImage
import ext.setHeight
import ext.setMargins
import ext.setSize
import app.account.AppViewModelFactory
import app.font.FontLoader
import image.ImageRequestOptions
import logging.AppLogger
import res.FontResources
import res.IdResources
import res.StringResources
import hx.BindingMode

import androidx.core.view.WindowInsetsControllerCompat

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ReturnEventStatus
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.databinding.ActivityReturnEventBinding
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/**
 * Holds mutable UI state that only the main-thread flow collectors and click listeners change.
 */
class ReturnEventActivity : BaseActivity() {

    /**
     * NORMAL shows the one-click-claim group and DEPOSIT shows the deposit group. Only
     * observeDepositProgress sets the state, and it copies the value into the adapter.
     */
    enum class State {
        NORMAL,
        DEPOSIT
    }

    private val binding: ActivityReturnEventBinding by viewBinding(BindingMode.INFLATE)
    private val rewardLogAdapter = RewardLogAdapter()
    private val viewModel: ReturnEventViewModel by activityViewModel(factory = AppViewModelFactory.getInstance())
    /**
     * Holds the last target and current amounts from depositProgressFlow, with null mapped to 0.
     * Both stay 0 until the first emission, so a locked click before then opens DepositDialog with
     * (0, 0).
     */
    private var targetAmount: Long = 0
    private var currentAmount: Long = 0
    /**
     * Starts at NORMAL, so the updateState call at the end of setupViews shows the claim group
     * before any progress arrives.
     */
    private var state = State.NORMAL


    /**
     * Lays the content out behind a transparent status bar. Light status-bar appearance (dark
     * icons) is requested only for theme "ph" with the DAY style; every other combination gets
     * light icons.
     */
    override fun setupStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        val statusBarStyler = WindowInsetsControllerCompat(window, window.decorView)
        statusBarStyler.setAppearanceLightStatusBars(
            ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.DAY
        )
    }

    /**
     * Must run after every change to state, because only this method toggles the two groups. The
     * bottom margin of tvCloseTime is 29dp (ph) or 34dp in NORMAL and 27dp (ph) or 32dp in
     * DEPOSIT.
     */
    private fun updateState() {
        if (state == State.NORMAL) {
            binding.groupOneClickClaim.visibility = View.VISIBLE
            binding.groupDeposit.visibility = View.GONE
            if (ThemeManager.currentTheme() == "ph") {
                binding.tvCloseTime.setMargins(bottom = 29.density<Int>())
            }else {
                binding.tvCloseTime.setMargins(bottom = 34.density<Int>())
            }
        } else {
            binding.groupOneClickClaim.visibility = View.GONE
            binding.groupDeposit.visibility = View.VISIBLE
            if (ThemeManager.currentTheme() == "ph") {
                binding.tvCloseTime.setMargins(bottom = 27.density<Int>())
            }else {
                binding.tvCloseTime.setMargins(bottom = 32.density<Int>())
            }
        }
    }

    /**
     * Runs once from onCreate and applies sizes in density-scaled pixels. On API 28+ the font
     * weight uses Typeface.create(family, weight, italic) with numeric weights such as 510 or 590.
     * Older APIs only support style flags, so they fall back to BOLD or NORMAL.
     */
    private fun setupViews(binding: ActivityReturnEventBinding) {
        binding.root.setBackgroundColor(Color.WHITE)

        // 背景
        val window = binding.ivBannerBg
        // The banner background is made visible and loaded only for "ph". Other themes keep
        // whatever visibility the layout defines.
        if (ThemeManager.currentTheme() == "ph") {
            window.visibility = View.VISIBLE
            window.loadImage(OnlineResourceManager.staticReturnEvent("ic_banner_bg"))
        }

        // 返回按钮
        val ivBack = binding.ivBack
        ivBack.setSize(width = 20.density<Int>(), height = 20.density<Int>())
        ivBack.setMargins(start = 12.density<Int>(), top = 55.density<Int>())

        // 规则按钮
        val ivRule = binding.ivRules
        ivRule.setSize(width = 20.density<Int>(), height = 20.density<Int>())
        ivRule.setMargins(end = 12.density<Int>(), top = 55.density<Int>())
        ivRule.loadImage(OnlineResourceManager.staticReturnEvent("ic_info"))

        // 标题
        val tvTitle = binding.tvTitle
        tvTitle.setMargins(top = 54.density<Int>())
        tvTitle.setTextColor(Color.WHITE)
        // Uses COMPLEX_UNIT_PX because density<Float>() already converts to pixels, so sp scaling
        // is not applied a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.density<Float>())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tvTitle.typeface = Typeface.create(tvTitle.typeface, 510, false)
        } else {
            tvTitle.setTypeface(tvTitle.typeface, Typeface.BOLD)
        }

        // 等级容器
        val levelContainer = binding.levelContainer
        if (ThemeManager.currentTheme() == "ph") {
            levelContainer.setMargins(top = 282.density<Int>())
        } else {
            levelContainer.setMargins(top = 332.density<Int>())
        }

        // 等级容器和下面内容的间隔
        val divider = binding.viewDivider
        if (ThemeManager.currentTheme() == "ph") {
            divider.setHeight(height = 106.density<Int>())
        } else {
            divider.setHeight(height = 110.density<Int>())
        }

        divider.setBackgroundColor(Color.WHITE)

        // 关闭时间
        val tvCloseTime = binding.tvCloseTime
        tvCloseTime.setTextColor(Color.parseColor("#94939E"))
        tvCloseTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.density<Float>())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tvCloseTime.typeface = Typeface.create(tvCloseTime.typeface, 400, false)
        } else {
            tvCloseTime.setTypeface(tvCloseTime.typeface, Typeface.NORMAL)
        }


        // 一键领取
        val ivOneClickClaim = binding.ivOneClickClaim
        ivOneClickClaim.setMargins(top = 16.density<Int>())
        // The claim button starts disabled and dimmed (alpha 0.6 for ph, 0.4 otherwise).
        // observeRewardLog enables it only when some entry is READY_FOR_CLAIM, and the same alpha
        // pair is reapplied at 361 and 459.
        ivOneClickClaim.isEnabled = false
        if (ThemeManager.currentTheme() == "ph") {
            ivOneClickClaim.setSize(width = 326.density<Int>(), height = 40.density<Int>())
            ivOneClickClaim.loadImage(OnlineResourceManager.staticReturnEvent("ic_one_click_claim"))
            ivOneClickClaim.alpha = 0.6f
        } else {
            ivOneClickClaim.setSize(width = 320.density<Int>(), height = 40.density<Int>())
            ivOneClickClaim.loadImage(OnlineResourceManager.staticReturnEvent("ic_one_click_claim"))
            ivOneClickClaim.alpha = 0.4f
        }


        // 领取原因
        val ivEligible = binding.ivEligible
        ivEligible.setMargins(top = 12.density<Int>())

        ivEligible.setSize(width = 342.density<Int>(), height = 44.density<Int>())
        ivEligible.loadImage(
            OnlineResourceManager.staticReturnEvent("ic_bg_eligible"),
            options = ImageRequestOptions(radius = 24.density<Int>())
        )

        // 领取金额
        val tvReward = binding.tvReward
        tvReward.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.density<Float>())
        tvReward.setTextColor(Color.parseColor("#973A08"))

        // Gives the reward label a 34dp-radius yellow pill background. On a 28dp-tall view this
        // radius rounds the ends fully.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = 34.density<Float>()
        gradientDrawable.setColor(Color.parseColor("#FFDC00"))
        tvReward.background = gradientDrawable

        tvReward.setSize(width = 77.density<Int>(), height = 28.density<Int>())
        tvReward.setMargins(end = 8.density<Int>())
        if (ThemeManager.currentTheme() == "ph") {
            // For "ph", the reward text uses the family loaded from FontResources.appFont instead
            // of the view's current typeface. The same pattern repeats for tvDepositHint and
            // tvProgress.
            val typeface = FontLoader.load(tvReward.context, FontResources.appFont)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvReward.typeface = Typeface.create(typeface, 590, false)
            } else {
                tvReward.setTypeface(typeface, Typeface.BOLD)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvReward.typeface = Typeface.create(tvReward.typeface, 590, false)
            } else {
                tvReward.setTypeface(tvReward.typeface, Typeface.BOLD)
            }
        }

        // 充值提示
        val tvDepositHint = binding.tvDepositHint
        tvDepositHint.setTextColor(Color.WHITE)
        tvDepositHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.density<Float>())
        if (ThemeManager.currentTheme() == "ph") {
            val typeface = FontLoader.load(tvDepositHint.context, FontResources.appFont)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvDepositHint.typeface = Typeface.create(typeface, 510, false)
            } else {
                tvDepositHint.setTypeface(typeface, Typeface.BOLD)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvDepositHint.typeface = Typeface.create(tvDepositHint.typeface, 590, false)
            } else {
                tvDepositHint.setTypeface(tvDepositHint.typeface, Typeface.BOLD)
            }
        }

        // 领取日志
        val rvRewardLog = binding.rvRewardLog
        // Both themes get 12dp corners and a 1dp white stroke. "ph" fills with a top-to-bottom
        // gradient, and other themes use a flat color.
        val gradientDrawable2 = GradientDrawable()
        gradientDrawable2.shape = GradientDrawable.RECTANGLE
        gradientDrawable2.cornerRadius = 12.density<Float>()
        gradientDrawable2.setStroke(1.density<Int>(), Color.WHITE)
        if (ThemeManager.currentTheme() == "ph") {
            gradientDrawable2.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            gradientDrawable2.colors = intArrayOf(Color.parseColor("#EBF1FF"), Color.parseColor("#FFFFFF"))
        } else {
            gradientDrawable2.setColor(Color.parseColor("#FFF5EB"))
        }

        rvRewardLog.background = gradientDrawable2


        rvRewardLog.setMargins(start = 10.density<Int>(), top = 10.density<Int>(), end = 10.density<Int>())
        rvRewardLog.adapter = rewardLogAdapter
        // For "ph" only, the reward log's bottom is re-anchored to the parent's bottom through a
        // cloned ConstraintSet, which is then applied back to the root. The 106dp bottom padding
        // leaves space beneath the last row.
        if (ThemeManager.currentTheme() == "ph") {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)
            constraintSet.clear(binding.rvRewardLog.id, ConstraintSet.BOTTOM)
            constraintSet.connect(binding.rvRewardLog.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.applyTo(binding.root)
            rvRewardLog.setPadding(0, 8.density<Int>(), 0, 106.density<Int>())

        }

        // 进度条
        val progressBar = binding.progressBar
        progressBar.setHeight(height = 5.density<Int>())
        progressBar.setMargins(start = 20.density<Int>(), end = 20.density<Int>(), bottom = 10.density<Int>())
        // The maximum is 100 because observeDepositProgress writes a whole percentage into
        // progress.
        progressBar.max = 100


        // 进度条文字
        val tvProgress = binding.tvProgress
        tvProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.density<Float>())
        tvProgress.setTextColor(Color.WHITE)
        if (ThemeManager.currentTheme() == "ph") {
            val typeface = FontLoader.load(tvProgress.context, FontResources.appFont)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvProgress.typeface = Typeface.create(typeface, 510, false)
            } else {
                tvProgress.setTypeface(typeface, Typeface.BOLD)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvProgress.typeface = Typeface.create(tvProgress.typeface, 510, false)
            } else {
                tvProgress.setTypeface(tvProgress.typeface, Typeface.BOLD)
            }
        }

        // 主题部分

        // 上
        val topFragment = if (ThemeManager.currentTheme() == "ph") {
            ReturnEventTopFragment2()
        } else {
            ReturnEventTopFragment()
        }

        // 等级

        val levelFragment: ReturnEventLevelBase = if (ThemeManager.currentTheme() == "ph") {
            ReturnEventLevelFragment()
        } else {
            ReturnEventLevelFragment2()
        }

        // After recreation, the FragmentManager restores fragments into their containers on its
        // own. This check stops a second copy from being stacked there, and the new instances
        // built above are simply dropped in that case.
        if (supportFragmentManager.findFragmentById(IdResources.fcvTop) == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(IdResources.fcvTop, topFragment)
            }
        }

        if (supportFragmentManager.findFragmentById(IdResources.fcvLevel) == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(IdResources.fcvLevel, levelFragment)
            }
        }


        // Applies the initial NORMAL layout, including the tvCloseTime margin.
        updateState()
    }

    /**
     * The claim button forwards to viewModel.claim(), and the result returns through
     * claimResultFlow. Reward-log rows call back through the adapter's lambdas. A locked row opens
     * DepositDialog with the latest stored amounts.
     */
    private fun setupClicks(binding: ActivityReturnEventBinding) {
        binding.ivBack.setOnClickListener {
            finish()
        }
        
        binding.ivRules.setOnClickListener {
            RulesDialog().show(supportFragmentManager, null)
        }

        binding.ivOneClickClaim.setOnClickListener {
            viewModel.claim()
        }

        rewardLogAdapter.onEntryClick = {
            viewModel.selectEntry(it)
        }

        rewardLogAdapter.onLockedClick = {
            DepositDialog.create(targetAmount, currentAmount).show(supportFragmentManager, null)
        }

        binding.ivEligible.setOnClickListener {
            LoadingHelper.hide(this@ReturnEventActivity)
        }
    }

    /**
     * Each claim result drives the loading dialog. On success the button is disabled and refresh()
     * reloads the log, so observeRewardLog decides again whether to enable it. On error the dialog
     * is hidden and the error message is shown as a toast.
     */
    private fun observeClaimResult() {
        viewModel.claimResultFlow.collectIn(this) { state ->
            when (state) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
                is RepoApiResult.Success -> {
                    binding.ivOneClickClaim.isEnabled = false
                    binding.ivOneClickClaim.alpha = if (ThemeManager.currentTheme() == "ph") 0.6f else 0.4f
                    loadingDialog.setShowing(false)
                    viewModel.refresh()
                }
                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    ToastUtils.show(this, message = state.error.msg)
                }
            }
        }
    }

    /**
     * Mirrors the claim handling without touching the claim button. A successful deposit triggers
     * refresh(), which re-emits the progress and the log.
     */
    private fun observeDepositResult() {
        viewModel.depositResultFlow.collectIn(this) { state ->
            when (state) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    viewModel.refresh()
                }
                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    ToastUtils.show(this, message = state.error.msg)
                }
            }
        }
    }


    /**
     * Reads a pair of (target, current) and maps either null to 0. Example: target 500 and current
     * 250 give a percent of 50, and the 250 remaining is formatted with scale 0 after the currency
     * sign. Target 500 and current 3 give 0.6, which becomes 0 and is then raised to 1.
     */
    private fun observeDepositProgress() {
        viewModel.depositProgressFlow.collectIn(this)  {
            it ?: return@collectIn
            val target = it.first ?: 0L
            val current = it.second ?: 0L
            targetAmount = target
            currentAmount = current
            // DEPOSIT applies only when the target is positive and not yet reached. Target 0, or
            // current >= target, switches to NORMAL and leaves the bar and text as they were.
            if (target > 0L && current < target) {
                // Progress is at least 1% so the bar stays visible
                val percent = (current.toFloat() / target * 100).toInt()
                binding.progressBar.progress = if (percent < 1) 1 else percent

                val amount = AppConfigManager.currencySign + MoneyFormatter.format(
                    target - current,
                    scale = 0
                )
                val text = getString(StringResources.details_level_up_tips_s, amount)
                val spannableString = SpannableStringBuilder(text)

                // The formatted amount is located inside the localized sentence so it alone can be
                // colored. If the resource string does not contain it verbatim, the plain text is
                // shown instead.
                val startIndex = text.indexOf(amount)
                if (startIndex != -1) {
                    val endIndex = startIndex + amount.length
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#FFDC00"))
                    spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    binding.tvProgress.text = spannableString
                } else {
                    binding.tvProgress.text = text
                }
                state = State.DEPOSIT
            }else {
                state = State.NORMAL
            }
            // Every emission registers a new ProgressPreDrawListener, and each one removes itself
            // during the next pre-draw pass.
            binding.tvProgress.viewTreeObserver.addOnPreDrawListener(ProgressPreDrawListener(this))
            // The adapter receives the new state before updateState switches the visible groups.
            rewardLogAdapter.state = state
            updateState()
        }
    }

    /**
     * Holds a reference to the activity to reach tvProgress. It checks isAlive first because
     * removing a listener from a dead ViewTreeObserver throws. Returning true lets the frame draw.
     */
    private class ProgressPreDrawListener(val draw: ReturnEventActivity) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            if (!draw.binding.tvProgress.viewTreeObserver.isAlive) {
                return true
            }

            draw.binding.tvProgress.viewTreeObserver.removeOnPreDrawListener(this)

            return true
        }

    }


    /**
     * On success, the adapter's level is set from the first value of levelLiveData (0 if absent)
     * before the items are replaced. Null data is treated as an empty list.
     */
    private fun observeRewardLog() {
        viewModel.rewardLogFlow.collectIn(this) {
            when (it) {
                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)

                    val level = viewModel.levelLiveData.value?.first?.toInt() ?: 0

                    rewardLogAdapter.currentLevel = level
                    rewardLogAdapter.replaceItems(it.data ?: emptyList())
                    // An empty list disables the button. For a non-empty list, the first
                    // READY_FOR_CLAIM entry enables it, and return@collectIn ends handling of that
                    // emission. If no entry is ready, the button keeps its previous state.
                    if (it.data?.isEmpty() == true) {
                        binding.ivOneClickClaim.isEnabled = false
                        binding.ivOneClickClaim.alpha = if (ThemeManager.currentTheme() == "ph") 0.6f else 0.4f
                    }else {
                        val list = it.data ?: emptyList()
                        list.forEach { log ->
                            if (log.returnEventStatus == ReturnEventStatus.READY_FOR_CLAIM) {
                                binding.ivOneClickClaim.isEnabled = true
                                binding.ivOneClickClaim.alpha = 1.0f
                                return@collectIn
                            }
                        }
                    }
                }
                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    ToastUtils.show(this, message = it.error.msg)
                }
            }
        }
    }

    /**
     * A null timestamp is read as epoch 0 and formatted in the device zone. For example, 0 in UTC
     * gives "1970/01/01 0:00", since H has no leading zero. Any exception is logged and yields an
     * empty string.
     */
    private fun formatTime(timestamp: Long?): String {
        return try {
            val instant = Instant.ofEpochMilli(timestamp ?: 0L).atZone(ZoneId.systemDefault())
            instant.format(DateTimeFormatter.ofPattern("yyyy/MM/dd H:mm", Locale.getDefault()))
        } catch (e: Exception) {
            AppLogger.error(e.toString())
            ""
        }
    }

    private fun observeCountdown() {
        // Null emissions are skipped. Any other value is read as epoch milliseconds and shown as
        // the close time.
        viewModel.countdownFlow.collectIn(this) {
            it ?: return@collectIn

            binding.tvCloseTime.text = this.getString(StringResources.returnevent_close_in, formatTime(it))
        }
    }



    /**
     * Every level-up message triggers a full refresh, whatever its payload.
     */
    private fun observeLevelUp() {
        UserMessageService.returnEventLevelUpFlow.collectIn(this) {
            viewModel.refresh()
        }
    }

    /**
     * setContentView runs before any setup touches the views. Every flow is subscribed before the
     * final viewModel.refresh() requests data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupStatusBar()
        setupViews(binding)
        setupClicks(binding)
        observeClaimResult()
        observeRewardLog()
        observeDepositResult()
        observeCountdown()
        observeLevelUp()
        observeDepositProgress()
        viewModel.refresh()
    }

    /**
     * Clears the lock set in onResume. The lock is not cleared on pause, so it stays true while
     * the activity sits in the background until it is destroyed.
     */
    override fun onDestroy() {
        MessageManager.popupNoticeLock = false
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        MessageManager.popupNoticeLock = true
    }

}
