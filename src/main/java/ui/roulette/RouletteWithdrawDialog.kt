/*
 * Shows a roulette reward dialog with two panels: a withdraw panel with an animated prize amount,
 * a full progress bar and a spin button, and a success panel with a withdraw button. bindView
 * sizes the views by scaling fixed numbers by screen density, dims the prize placeholders, and
 * then shows the reward read from PromotionManager.rouletteData. It then collects two flows from
 * the activity-scoped RouletteViewModel. withdrawState drives the shared loader in MainViewModel
 * and, once it leaves Loading, swaps to the success panel, while any resultFlow emission closes
 * the dialog. resetRoulette turns the loader on and onDestroyView turns it off, so the two stay
 * paired.
 */
package ui.roulette

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import ui.roulette.DialogRouletteWithdrawBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import ext.collectWithLifecycle
import ext.setMargins
import ext.setSize
import app.common.formatMoney
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteOutput
import res.StringResources
import display.DensityUtils
import app.account.AppViewModelFactory
import viewmodel.MainViewModel

class RouletteWithdrawDialog : BaseBindingDialogFragment<DialogRouletteWithdrawBinding>() {
    /**
     * Kept in a field so a new reward animation can cancel the running one, and so onDetach can
     * stop it.
     */
    private var animator: ValueAnimator? = null

    /**
     * Scoped to the activity through AppViewModelFactory, so the roulette state outlives this
     * dialog and is shared with other fragments of the same activity.
     */
    private val viewModel: RouletteViewModel by AppViewModelFactory.getInstance().let { factory ->
        ViewBindingProperty2 { _: Fragment ->
            ViewModelProvider(requireActivity(), factory).get(RouletteViewModel::class.java)
        }
    }

    /**
     * Also activity-scoped, but built with the default factory; only its global loading flag is
     * used here.
     */
    private val mainViewModel: MainViewModel by ViewBindingProperty2 { _: Fragment ->
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    override val binding: DialogRouletteWithdrawBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, DialogRouletteWithdrawBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * bindView reads the binding through this accessor, so the layout helpers all get the
     * delegated binding.
     */
    private fun provideBinding() = binding

    // Rounds to whole pixels; positive values below one pixel become one pixel.
    private inline fun Float.toPx(): Int = (if (this > 0f && this < 1f) 1f else this).roundToInt()

    /**
     * The success panel's close button, unlike onDismissClick, resets the roulette before
     * dismissing.
     */
    private fun onCloseClick(view: View) {
        resetRoulette()
        dismiss()
    }

    /**
     * resetRoulette runs first, so the loader is already on when the withdraw request is
     * submitted.
     */
    private fun onWithdrawClick(view: View) {
        resetRoulette()

        viewModel.submitWithdraw()
        dismiss()
    }

    /**
     * The withdraw panel's close button only dismisses, leaving the loader and the roulette state
     * untouched.
     */
    private fun onDismissClick(view: View) {
        dismiss()
    }

    private fun onSpinClick(view: View) {
        viewModel.spin()
    }

    /**
     * The cast holds because the only animator is built with ValueAnimator.ofFloat.
     */
    private fun updateAnimatedValue(tvPrize: TextView, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        tvPrize.text = value.formatMoney()
    }

    /**
     * The 0.4 alpha marks the sign and prize as placeholders; showRewardAmount raises both to 1
     * only when a real limit exists.
     */
    private fun setupPlaceholders(binding: DialogRouletteWithdrawBinding) {
        binding.tvSign.alpha = 0.4f
        binding.tvSign.text = AppConfigManager.currencySign
        binding.tvPrize.alpha = 0.4f
        binding.tvPrize.text = "----------"
    }

    private fun layoutSuccessView(binding: DialogRouletteWithdrawBinding) {
        val scaleDensity = DensityUtils.density()

        // Each size is a fixed number times density, rounded by toPx; at density 2.75, 284 becomes
        // 781 px.
        binding.ivBgWithdrawSuccess.setSize((284 * scaleDensity).toPx(), (280 * scaleDensity).toPx())
        binding.tvWithdrawSuccessTitle.setMargins(top = (17 * scaleDensity).toPx())
        binding.btnCloseSuccess.run {
            setSize((38 * scaleDensity).toPx(), (38 * scaleDensity).toPx())
            setPadding((14 * scaleDensity).toPx())
            setOnClickListener(this@RouletteWithdrawDialog::onCloseClick)
        }
        binding.tvWithdrawSuccessDesc.run {
            setMargins((16 * scaleDensity).toPx(), (158 * scaleDensity).toPx(), (16 * scaleDensity).toPx())
        }

        binding.btnWithdrawSuccess.run {
            setSize((150 * scaleDensity).toPx(), (56 * scaleDensity).toPx())
            setMargins(top = (12 * scaleDensity).toPx())
            setPadding(0, 0, 0, (14 * scaleDensity).toPx())
            setOnClickListener(this@RouletteWithdrawDialog::onWithdrawClick)
        }
    }

    private fun layoutWithdrawView(binding: DialogRouletteWithdrawBinding) {
        val scaleDensity = DensityUtils.density()

        binding.ivBgWithdraw.setSize((284 * scaleDensity).toPx(), (280 * scaleDensity).toPx())
        binding.tvWithdrawTitle.setMargins(top = (13 * scaleDensity).toPx())
        binding.btnClose.run {
            setSize((38 * scaleDensity).toPx(), (38 * scaleDensity).toPx())
            setPadding((14 * scaleDensity).toPx())
            setOnClickListener(this@RouletteWithdrawDialog::onDismissClick)
        }
        binding.tvSecondaryTitle.run {
            setMargins((32 * scaleDensity).toPx(), (77 * scaleDensity).toPx(), (100 * scaleDensity).toPx())
        }
        binding.ivIcon.setSize((30 * scaleDensity).toPx(), (30 * scaleDensity).toPx())
        binding.ivIcon.setMargins(top = (12 * scaleDensity).toPx())
        binding.tvSign.setMargins(left = (8 * scaleDensity).toPx(), top = (16 * scaleDensity).toPx())
        binding.tvPrize.setMargins(left = (3 * scaleDensity).toPx(), top = (11 * scaleDensity).toPx())
        binding.progressBar.run {
            setSize((236 * scaleDensity).toPx(), (6 * scaleDensity).toPx())
            setMargins(top = (165 * scaleDensity).toPx())
            trackThickness = (6 * scaleDensity).toPx()
            trackCornerRadius = (4 * scaleDensity).toPx()
            // The bar is set straight to 100 without animation, so it always reads as full.
            setProgressCompat(100, false)
        }
        binding.tvProgressPercent.setMargins(bottom = (4 * scaleDensity).toPx())
        binding.btnSpin.run {
            setSize((182 * scaleDensity).toPx(), (56 * scaleDensity).toPx())
            setMargins(bottom = (33 * scaleDensity).toPx())
            setPadding(0, 0, 0, (14 * scaleDensity).toPx())
            setOnClickListener(this@RouletteWithdrawDialog::onSpinClick)
        }
    }

    override fun DialogRouletteWithdrawBinding.bindView() {
        val binding = provideBinding()

        // Layout and placeholders come before showRewardAmount so that its alpha and text changes
        // are not overwritten.
        layoutWithdrawView(binding)
        layoutSuccessView(binding)
        setupPlaceholders(binding)
        showRewardAmount(binding, PromotionManager.rouletteData)

        // Every state other than Loading, whatever its outcome, clears the prizes, goes back to
        // stage 1, refreshes and shows the success panel.
        viewModel.withdrawState.collectWithLifecycle(viewLifecycleOwner) { state ->
            if (state == LoadingState.Loading) {
                mainViewModel.setLoading(true)
            } else {
                mainViewModel.setLoading(false)
                viewModel.prizes.clear()
                viewModel.setStage(1)
                viewModel.refresh()
                binding.clWithdraw.isVisible = false
                binding.clSuccess.isVisible = true
            }
        }

        // Any emission on resultFlow closes the dialog, whatever the value.
        viewModel.resultFlow.collectWithLifecycle(viewLifecycleOwner) {
            dismiss()
        }
    }

    /**
     * This function displays the reward amount.
     *
     * @param binding The binding object.
     * @param rouletteData The roulette data to show reward amount.
     */
    private fun showRewardAmount(binding: DialogRouletteWithdrawBinding, rouletteData: RouletteOutput.Data?) {
        // A missing data object or a null limit falls back to 100 for both texts, but then no
        // animation runs.
        val amount = (rouletteData?.rewardMoneyLimit ?: 100).formatMoney(0)

        binding.tvWithdrawTitle.text = getString(StringResources.rewardTitle, "$amount ${AppConfigManager.currency}")
        binding.tvWithdrawSuccessDesc.text = getString(StringResources.rewardDesc, "$amount ${AppConfigManager.currency}")
        // With a limit of 500, the prize counts up from 0 to 500 over 2000 ms, with each frame
        // formatted by formatMoney.
        if (rouletteData?.rewardMoneyLimit != null) {
            binding.tvSign.alpha = 1f
            val tvPrize = binding.tvPrize
            tvPrize.alpha = 1f

            // Cancelling the previous animator stops two animations from writing to the same
            // TextView.
            animator?.cancel()
            animator = null
            animator = ValueAnimator.ofFloat(0f, rouletteData.rewardMoneyLimit.toFloat())
            animator?.duration = 2000
            animator?.addUpdateListener {
                updateAnimatedValue(tvPrize, it)
            }
            animator?.start()
        }
    }

    /**
     * Turns the global loader on; the withdrawState collector, or the destruction of the view,
     * turns it off again.
     */
    private fun resetRoulette() {
        // The loader goes on before stop and load; it is turned off by the withdrawState collector
        // or by onDestroyView.
        mainViewModel.setLoading(true)
        viewModel.stop()
        viewModel.load()
    }

    /**
     * Clears the global loader, since the withdrawState collector ends with the view.
     */
    override fun onDestroyView() {
        // This runs before super, while the view is still attached, so the loader never stays
        // stuck on after the dialog's view is gone.
        mainViewModel.setLoading(false)
        super.onDestroyView()
    }

    override fun onDetach() {
        // Cancelling here stops further updates to the TextView that the listener captured once
        // the fragment has detached.
        animator?.cancel()
        animator = null
        super.onDetach()
    }
}
