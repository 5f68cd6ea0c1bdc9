/*
 * Runs a full-screen roulette promotion dialog that shows a wheel, a counting reward amount, a
 * progress bar and a winners list, with all remote state coming from the view model's flows.
 * bindView sets the views up in a fixed order, registers a collector for each flow and only then
 * calls load. A pointer click starts the wheel scroll and a draw together. When the wheel stops,
 * whenScrollFinish resets the view model and animates the reward from rewardFrom to rewardTo,
 * values that rewardFlow advances; afterScrollFinish may then swap the wheel panel for the detail
 * panel. Both animators are cancelled in onDetach.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearSmoothScroller
import base.BaseBindingDialogFragment
import delegate.ViewBindingProperty as LifecycleLazy
import delegate.getValue
import ext.mainDispatcher
import ext.loadImage as setImage
import ext.setMargins
import ext.setSize
import ext.collectOn
import app.account.AppViewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import display.screenDensity
import org.sytavik.wbpalmstar.uex11818.base.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RoulettePrizeOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogRouletteBinding
import app.common.formatMoney as money
import ui.roulette.RouletteViewModel
import app.common.toLogin
import app.common.trackClick
import kotlin.math.roundToInt

class RouletteDialogFragment : BaseBindingDialogFragment<DialogRouletteBinding>() {

    /**
     * Built through ViewModelProvider with this fragment as owner, so it lives as long as the
     * fragment, not the activity.
     */
    private val viewModel: RouletteViewModel by AppViewModelFactory.getInstance().let { factory ->
        LifecycleLazy { ViewModelProvider(this, factory)[RouletteViewModel::class.java] }
    }
    private val adapter by lazy { RouletteListAdapter() }
    /**
     * SNAP_TO_START aligns the target row with the top of the list; scrollToWinnersAnimated uses
     * it.
     */
    private val smoothScroller by lazy {
        object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
    }

    private var loadJob: Job? = null

    /**
     * Kept so each new reward animation can cancel the running one, leaving only one animator
     * writing tvRewardMoney.
     */
    private var amountAnimator: ValueAnimator? = null

    private var drawAnimator: ValueAnimator? = null

    /**
     * Runs from the close buttons and from pointer clicks that cannot draw; in the latter case the
     * dialog stays open.
     */
    var onClose: () -> Unit = {}

    /**
     * Runs after the base onDismiss, on every dismissal path.
     */
    var onDismissed: () -> Unit = {}

    // Converts dp to px; values between 0 and 1 px are rounded up to 1.
    private fun dp(value: Int): Int {
        val px = value * screenDensity()
        // With density 2.75, dp(6) gives 16.5 and rounds to 17; with density 0.75, dp(1) gives
        // 0.75 and becomes 1; zero stays 0.
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    override val binding: DialogRouletteBinding by LifecycleLazy {
        DialogRouletteBinding.inflate(layoutInflater, null, false)
    }

    /**
     * Window settings go in onStart because the dialog window exists by then; tapping outside does
     * not cancel, and the background is transparent over a 0.6 dim.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setDimAmount(0.6f)
    }

    /**
     * bindViews runs first because it seeds rewardTo and may start the reward animation;
     * showPlaceholder then greys out and disables the buttons until activityState emits. load is
     * called last so all collectors are registered first.
     */
    override fun DialogRouletteBinding.bindView() {
        bindViews(this)
        setupViews(this)
        showPlaceholder(this)

        viewModel.drawState.collectOn(viewLifecycleOwner) {
            rouletteView.state = it
        }

        // The pair's first value is the remaining draw count; the second is an optional new
        // reward. With rewardTo 10 and reward 5, rewardFrom becomes 10 and rewardTo 15, so the
        // next animation counts from 10 to 15. The animation itself starts later, from
        // whenScrollFinish.
        viewModel.rewardFlow.collectOn(viewLifecycleOwner) {
            viewModel.refresh()
            it.second?.let { reward ->
                tvSecondaryTitle.isVisible = true
                tvSign.setAlpha(1f)
                viewModel.rewardFrom = viewModel.rewardTo
                viewModel.rewardTo = reward.toFloat() + viewModel.rewardFrom
            }

            rouletteView.updateTimes(it.first)
        }
        // The first emission lifts the placeholder's disabled state: full alpha and clickable
        // buttons.
        viewModel.activityState.collectOn(viewLifecycleOwner) { state ->
            progressBar.setProgressCompat(state.progress, true)
            btnDraw.alpha = 1f
            btnDraw.isClickable = true
            btnDetail.isClickable = true
        }
        // An empty list is ignored, so the previous rows, such as the placeholder row, stay
        // visible. Null phone or amount values show as empty strings.
        viewModel.winnersFlow.collectOn(viewLifecycleOwner) { list ->
            if (list.isEmpty()) {
                return@collectOn
            }
            adapter.submitList(list.map {
                RouletteListItem(
                    it.phone.orEmpty(),
                    getString(R.string.txt_text_won),
                    it.activityReachMoney?.money()?.toString().orEmpty()
                )
            })

        }
        // The emitted value is not used; the text comes from viewModel.rewards.
        viewModel.amountFlow.collectOn(viewLifecycleOwner) {
            collectAmount(this)
        }
        viewModel.load()
    }

    /**
     * Counts over 2000 ms from rewardFrom to rewardTo; when both are equal, the same amount is
     * simply redrawn.
     */
    private fun startRewardAnimation() {
        val vb = binding
        vb.tvRewardMoneySign.isVisible = true
        vb.tvRewardMoney.isVisible = true
        amountAnimator?.cancel()
        amountAnimator = null
        val animator = ValueAnimator.ofFloat(viewModel.rewardFrom, viewModel.rewardTo).apply {
            duration = 2000
            addUpdateListener { animator ->
                updateRewardText(vb, animator)
            }
        }
        amountAnimator = animator
        animator.start()
    }

    private fun updateRewardText(vb: DialogRouletteBinding, animator: ValueAnimator) {
        vb.tvRewardMoney.text = (animator.animatedValue as Float).money()
    }

    /**
     * Cancelling the animators here stops their update listeners from writing into the binding
     * after the fragment leaves.
     */
    override fun onDetach() {
        loadJob?.cancel()
        loadJob = null
        drawAnimator?.cancel()
        drawAnimator = null
        amountAnimator?.cancel()
        amountAnimator = null
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissed.invoke()
    }

    /**
     * Every size and margin goes through dp. Both btnDetail and btnDraw open the detail screen.
     */
    private fun setupViews(vb: DialogRouletteBinding) = vb.run {
        ivDetailBg.setImage(
            OnlineResourceManager.staticRouletteUrl(
                OnlineResourceManager.RouletteType.DETAIL,
                "bg_roulette_result_detail"
            )
        )
        ivDetailBg.setSize(dp(286), dp(392))

        btnBack.setSize(dp(36), dp(36))
        btnBack.setMargins(top = dp(6))
        val padding = dp(13)
        btnBack.setPadding(padding, padding, padding, padding)
        btnBack.setOnClickListener { onCloseClick(it) }

        ivHeader.setSize(dp(16), dp(16))
        ivHeader.setMargins(top = dp(60))

        tvMoneyDesc.setMargins(start = dp(4))

        tvSecondaryTitle.setMargins(top = dp(92))

        tvSign.setMargins(start = dp(8), top = dp(8))
        tvPrize.setMargins(start = dp(3), top = dp(4))
        btnDetail.setSize(dp(144), dp(60))
        btnDetail.setMargins(top = dp(192))
        btnDetail.setOnClickListener { openDetail(it) }
        btnDraw.setMargins(bottom = dp(10))
        btnDraw.setOnClickListener { openDetail(it) }

        progressBar.setSize(dp(228), dp(6))
        progressBar.setMargins(top = dp(24))
        progressBar.trackThickness = dp(6)
        progressBar.trackCornerRadius = dp(4)

        tvDesc.setMargins(start = dp(12), top = dp(10), end = dp(12))

        cardPanel.setSize(dp(260), dp(140))
        cardPanel.setMargins(top = dp(245))
        ivRewardCoin.setSize(dp(240), dp(49))
        ivRewardCoin.setMargins(top = dp(16))

        rvWinners.adapter = adapter
    }

    private fun bindViews(vb: DialogRouletteBinding) = vb.run {
        ivBg4.setSize(dp(452), dp(452))
        ivClose.setImage(OnlineResourceManager.staticImgUrl("ic_close", "png"))
        ivClose.setSize(dp(32), dp(32))
        ivClose.setOnClickListener { onCloseClick(it) }
        val layoutBinding = binding
        val background = layoutBinding.ivBg4
        val offset = dp(24)
        // ivBg4's top is known only after layout. The listener removes itself on its first call,
        // so rouletteView gets the margin, 24 dp below that top, just once.
        background.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                background.viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutBinding.rouletteView.setMargins(top = background.top + offset)
            }
        })
        rouletteView.type = RouletteType.DIALOG
        // Runs when the wheel stops: the view model is reset and the reward amount counts up.
        rouletteView.whenScrollFinish = {
            viewModel.reset()
            startRewardAnimation()
        }
        // Runs after whenScrollFinish and may swap to the detail panel.
        rouletteView.afterScrollFinish = {
            scrollToWinners(vb)
        }
        rouletteView.onPointerClick = {
            onPointerClick(rouletteView, vb, it)
        }

        tvRewardMoneySign.setMargins(end = dp(4), bottom = dp(113))
        tvRewardMoneySign.text = AppConfigManager.currencySign
        tvRewardMoney.setMargins(bottom = dp(110))
        // Seeded from cached promotion data; when it is missing or zero, no opening animation
        // runs.
        viewModel.rewardTo = PromotionManager.rouletteData?.rewardMoney?.toFloat() ?: 0f
        if (viewModel.rewardTo != 0f) {
            startRewardAnimation()
        }
    }

    companion object {
        private val placeholderPrizes = List(8) { RoulettePrizeOutput.Data() }
    }

    /**
     * Dimmed dash text and disabled buttons stand in until activityState and winnersFlow deliver
     * data.
     */
    private fun showPlaceholder(vb: DialogRouletteBinding) = vb.run {
        tvTitle.text = getString(
            R.string.txt_roulette_congrats,
            "100 ${AppConfigManager.currency}"
        )
        tvSecondaryTitle.visibility = View.INVISIBLE
        tvSign.text = AppConfigManager.currencySign
        tvSign.alpha = 0.6f
        tvPrize.text = "----------"
        tvPrize.alpha = 0.6f
        tvDesc.text = "--------"

        btnDraw.alpha = 0.4f
        btnDraw.isClickable = false
        btnDetail.isClickable = false

        progressBar.setProgressCompat(0, false)
        adapter.submitList(
            listOf(RouletteListItem("------", "------", "------"))
        )
    }

    private fun collectAmount(vb: DialogRouletteBinding) = vb.run {
        tvRewardMoney.text = viewModel.rewards.toDouble().money()
    }

    private fun onCloseClick(v: View) {
        onClose()
        dismiss()
    }

    private fun openDetail(v: View) {
        v.trackClick()
        startActivity(Intent(requireContext(), RouletteDetailActivity::class.java))
        dismiss()
    }

    /**
     * There are three cases. Logged out: go to login and dismiss. User login with drawTimes not 0:
     * the counter shows one draw fewer, so 3 becomes 2, and the wheel starts along with the draw.
     * A null drawTimes also passes the check and sets the counter to 0. Every other case only
     * calls onClose.
     */
    private fun onPointerClick(rouletteView: RouletteActivityView, vb: DialogRouletteBinding, v: View) {
        v.trackClick()
        when {
            !LoginManager.isLogin() -> {
                rouletteView.context.toLogin()
                dismiss()
            }
            LoginManager.isUserLogin() -> {
                if (PromotionManager.drawTimes != 0L) {
                    rouletteView.rouletteCounter = PromotionManager.drawTimes?.minus(1L) ?: 0L
                    vb.rouletteView.startScroll()
                    viewModel.draw()
                } else {
                    onClose()
                }
            }
            else -> {
                onClose()
            }
        }
    }

    /**
     * Any exception is printed and swallowed, so a failure here leaves the current panel in place.
     */
    private fun scrollToWinners(vb: DialogRouletteBinding) {
        try {
            // While draws remain, stay on the wheel unless the activity status is 2
            if (binding.rouletteView.times.toInt() > 0) {
                if (PromotionManager.rouletteData?.status != 2) {
                    return
                }
            }

            // The list scrolls only when it holds more items than one page; the panel swap happens
            // either way.
            if (adapter.items.size > adapter.pagingConfig.pageSize) {
                scrollToWinnersAnimated(vb)
            }

            vb.clRoulette.isGone = true
            vb.clDetail.isVisible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scrollToWinnersAnimated(vb: DialogRouletteBinding) {
        // repeatOnLifecycle reruns the block each time the fragment comes back to STARTED,
        // scrolling to the last winner again.
        lifecycleScope.launch(mainDispatcher()) {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                smoothScroller.targetPosition = adapter.items.size - 1
                vb.rvWinners.layoutManager?.startSmoothScroll(smoothScroller)
            }
        }
    }
}
