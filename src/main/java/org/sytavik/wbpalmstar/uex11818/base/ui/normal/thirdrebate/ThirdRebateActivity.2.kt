package org.sytavik.wbpalmstar.uex11818.base.ui.normal.thirdrebate

import android.graphics.Color
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import fx.handleApiResultWithSource
import fx.updatePadding
import delegate.ViewBindingProperty
import delegate.getValue
import kotlin.math.roundToInt
import lw.RebateAdapter
import lw.RebateUiModel
import display.DensityUtils
import app.common.formatMoney
import app.common.toLogin as goLogin
import app.base.BaseActivity
import res.StringResources
import zo.ThirdRebateBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

/**
 * Shows the claimed rebate, an optional trial countdown and a rebate list, switching between them
 * through displayState.
 */
class ThirdRebateActivity : BaseActivity() {
    private val binding: ThirdRebateBinding by ViewBindingProperty(ThirdRebateBinding::class.java)

    private val viewModel: RebateUiModel by ViewBindingProperty(RebateUiModel::class.java)
    private val rebateAdapter = RebateAdapter()
    private var displayState: RebateInfoUI? = null

    override fun setupStatusBar() {
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        this.window.statusBarColor = Color.TRANSPARENT
    }

    private fun bindListeners() {
        binding.ivBack.setOnClickListener { finish() }

        binding.tvAction.setOnClickListener {
            if (LoginManager.isUserLogin()) {
                // In EXPAND the list is already on screen, so the button claims; in any other
                // state, including null, it fetches the list first.
                if (displayState == RebateInfoUI.EXPAND) {
                    viewModel.claimRebate()
                } else {
                    viewModel.getRebateList()
                }
            } else {
                goLogin(true)
            }
        }

        binding.contentLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself on the first layout pass, so the callback runs at most once.
                binding.contentLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun loadClaimedRebate() {

        // Loading results are ignored here, so the loading view is never toggled by this request.
        viewModel.claimedRebateResult().handleApiResultWithSource(this) { apiResult ->
            when (apiResult) {
                is RepoApiResult.Success -> {
                    val claimed = apiResult.data?.t
                    if (claimed != null) {
                        binding.tvClaimedRebate.apply {
                            if (claimed.claimedRebate != null) {
                                // Size is set in px, so 28dp is scaled by density: at density 2.0
                                // this is 56px.
                                setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * DensityUtils.getDensity())
                                setTextColor(Color.parseColor("#FF8025"))
                                // Any earlier timer is removed before the amount is shown; a new
                                // one is attached below only when trialRemainingTime is present.
                                hideCountDownTV()
                                text =
                                    "${AppConfigManager.currencySign} ${claimed.claimedRebate.formatMoney()}"
                            } else {
                                showPlaceholder()
                            }
                        }

                        claimed.trialRemainingTime?.let {
                            displayState = RebateInfoUI.COUNT_DOWN
                            updateCountDownUI()
                            // trialRemainingTime is taken as seconds: 90 gives 90000 ms, ticking
                            // once per second.
                            startCountDown(object : CountDownTimer(it.toLong() * 1000L, 1000L) {
                                override fun onTick(millisUntilFinished: Long) {
                                }

                                override fun onFinish() {
                                }
                            }.start())
                        }
                    } else {
                        showPlaceholder()
                    }
                }

                is RepoApiResult.Error -> {
                    showPlaceholder()
                }

                else -> {
                }
            }
        }
    }

    fun showPlaceholder() {
        binding.tvClaimedRebate.apply {
            text = getString(StringResources.no_claimed_rebate)
            // Placeholder text is 20dp, smaller than the 28dp used for an amount.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * DensityUtils.getDensity())
            setTextColor(Color.parseColor("#B6B0CC"))
        }
    }

    fun loadRebateList() {
        viewModel.rebateListResult().handleApiResultWithSource(this) { apiResult ->
            when (apiResult) {
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    apiResult.data?.rows?.let { rows ->
                        if (rows.isNotEmpty()) {
                            rebateAdapter.setData(rows)
                            displayState = RebateInfoUI.EXPAND
                            // 12dp in px; a value between 0 and 1 counts as 1px
                            val topPaddingPx = 12 * DensityUtils.getDensity()
                            binding.countDownTimerLayout.updatePadding(
                                top = (if (topPaddingPx > 0f && topPaddingPx < 1f) 1f else topPaddingPx).roundToInt()
                            )
                            updateCountDownUI()
                        } else {
                            // Empty or missing rows only hide the list; displayState and the
                            // button label are left as they were.
                            showEmptyRebate()
                        }
                    } ?: run {
                        showEmptyRebate()
                    }
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showSourceError(apiResult.error)
                }

                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
            }
        }
    }

    fun claimRebate() {
        viewModel.claimRebateResult().handleApiResultWithSource(this) { apiResult ->
            when (apiResult) {
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    // A null payload shows the response message instead of the dialog.
                    apiResult.data?.t?.run {
                        ClaimDialog.newInstance(this).apply {
                            setOnConfirm {
                                viewModel.getClaimedRebate()
                                // After confirmation the state becomes CONTRACT, which hides the
                                // countdown; a later button tap fetches the list again because the
                                // state is not EXPAND.
                                displayState = RebateInfoUI.CONTRACT
                                updateCountDownUI()
                            }
                        }.show(supportFragmentManager, null)
                    } ?: run {
                        showError(apiResult.data?.message)
                    }
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showSourceError(apiResult.error)
                }

                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
            }
        }
    }

    fun autoSizeRebateText() {
        val text = binding.tvClaimedRebate.text
        // Auto-sizing applies only to texts longer than 16 characters; shorter ones keep their
        // fixed size.
        if (text.length > 16) {
            // dp values in px; a value between 0 and 1 counts as 1px
            val minSizePx = 1 * DensityUtils.getDensity()
            val minSize = (if (minSizePx > 0f && minSizePx < 1f) 1f else minSizePx).roundToInt()
            val maxSizePx = 20 * DensityUtils.getDensity()
            val maxSize = (if (maxSizePx > 0f && maxSizePx < 1f) 1f else maxSizePx).roundToInt()
            val stepSizePx = 1 * DensityUtils.getDensity()
            val stepSize = (if (stepSizePx > 0f && stepSizePx < 1f) 1f else stepSizePx).roundToInt()
            // At density 2.0 this is a 2px minimum, a 40px maximum and a 2px step.
            binding.tvClaimedRebate.setAutoSizeTextTypeUniformWithConfiguration(
                minSize,
                maxSize,
                stepSize,
                TypedValue.COMPLEX_UNIT_PX
            )
        }
    }

    private fun updateCountDownUI() {
        // A null state takes the else branch and looks the same as COUNT_DOWN, with the countdown
        // visible and the view-all label.
        when (displayState) {
            RebateInfoUI.EXPAND -> {
                binding.rvRebate.visibility = View.VISIBLE
                binding.countDownTimerLayout.visibility = View.GONE
                binding.countDownView.visibility = View.GONE
            }

            else -> {
                binding.rvRebate.visibility = View.GONE
                binding.countDownTimerLayout.visibility = View.VISIBLE

                if (displayState == RebateInfoUI.CONTRACT) {
                    binding.countDownView.visibility = View.GONE
                    binding.tvAction.setText(StringResources.une_third_claimed)

                } else {
                    binding.countDownView.visibility = View.VISIBLE
                    binding.tvAction.setText(StringResources.lbl_view_all)
                }
            }
        }
    }

    private fun showEmptyRebate() {
        binding.rvRebate.visibility = View.GONE
    }

    private fun startCountDown(timer: CountDownTimer) {
        binding.countDownView.setTimer(timer)
    }

    private fun hideCountDownTV() {
        binding.countDownView.removeTimer()
    }

    /**
     * EXPAND shows the list; CONTRACT and COUNT_DOWN show the countdown layout and differ in the
     * countdown view and the button text.
     */
    enum class RebateInfoUI {
        CONTRACT, EXPAND, COUNT_DOWN;
    }
}
