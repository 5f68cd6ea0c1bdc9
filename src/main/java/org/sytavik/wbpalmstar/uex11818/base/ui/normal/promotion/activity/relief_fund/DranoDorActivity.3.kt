package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import app.R
import app.base.BaseActivity2
import databinding.ReliefFundBinding
import app.common.formatAmount
import app.common.navigateTo
import ext.collectIn
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RescueFundOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import display.density

class DranoDorActivity : BaseActivity2() {

    private var secondaryTimer: CountDownTimer? = null
    private var countdownTimer: CountDownTimer? = null

    private fun bindActivity(binding: ReliefFundBinding, data: RescueFundOutput.Data) {
        binding.tvActivityName.text = data.activity?.name
        binding.tvActivityTime.text =
            "${TimeUtil.formatDateTime(data.activity?.beginAt?.toLong() ?: 0)} - ${
                TimeUtil.formatDateTime(
                    data.activity?.endAt?.toLong() ?: 0
                )
            }"
        if (data.rescueFundActivityInfo?.showCycleDay == 1L) {
            binding.groupCountdown.visibility = View.GONE
            binding.groupNextStart.visibility = View.VISIBLE
            val s = data.rescueFundActivityInfo!!.nextCycleDay
            // Needs at least 9 characters: the last 9 go to the time line and the rest to the
            // date. For 19 characters, the date is the first 10 and the time the last 9.
            binding.tvNextStartDate.text = formatDay(s?.substring(0, s.lastIndex - 8))
            binding.tvNextStartTime.text = s?.substring(s.lastIndex - 8, s.length)
        } else {
            if (data.rescueFundActivityInfo?.periodEndTime != null) {
                binding.groupCountdown.visibility = View.VISIBLE
                binding.groupNextStart.visibility = View.GONE
                // The countdown runs only while now is within the activity window. A missing
                // beginAt or endAt counts as 0, so a missing endAt always shows the placeholders.
                if (System.currentTimeMillis() >= (data.activity?.beginAt?.toLong()
                        ?: 0) && System.currentTimeMillis() <= (data.activity?.endAt?.toLong()
                        ?: 0)
                ) {
                    // bindActivity runs on every rescueInfoFlow emission, so the old timer is
                    // stopped first; otherwise two timers would write the same views.
                    countdownTimer?.cancel()
                    countdownTimer = null
                    // Milliseconds left until periodEndTime; this is negative if the period has
                    // already ended.
                    val l = data.rescueFundActivityInfo!!.periodEndTime!!.toLong() - System.currentTimeMillis()
                    countdownTimer = DranoDorCountdownTimer(binding, this, l).start()
                } else {
                    binding.tvHour.text = "--"
                    binding.tvMinute.text = "--"
                    binding.tvSecond.text = "--"
                    binding.tvNextStartDate.text = "--"
                    binding.tvNextStartTime.text = "--"
                }
            }
        }

        // Only "1" selects the percentage table; null or any other value gives FIXED.
        val tableType = if (data.rescueFundActivityInfo?.rescueAmountType == "1") {
            TableType.PERCENTAGE
        } else {
            TableType.FIXED
        }
        // Pixel widths between 0 and 1 are rounded up to one pixel
        when (tableType) {
            TableType.FIXED -> {
                val lossWidth = 167 * density()
                binding.tvTableTitleLoss.setWidth((if (lossWidth > 0f && lossWidth < 1f) 1f else lossWidth).roundToInt())
                val fundWidth = 167 * density()
                binding.tvTableTitleDranoDor.setWidth((if (fundWidth > 0f && fundWidth < 1f) 1f else fundWidth).roundToInt())
                binding.tvTableTitleDranoDor.text = getString(R.string.relief_fund_amount_title)
                binding.vBorderDranoDor.visibility = View.GONE
                binding.tvTableTitleDranoDorLimit.visibility = View.GONE
                binding.tvDranoDorLimit.visibility = View.GONE
            }

            TableType.PERCENTAGE -> {
                val lossWidth = 134 * density()
                binding.tvTableTitleLoss.setWidth((if (lossWidth > 0f && lossWidth < 1f) 1f else lossWidth).roundToInt())
                val fundWidth = 75 * density()
                binding.tvTableTitleDranoDor.setWidth((if (fundWidth > 0f && fundWidth < 1f) 1f else fundWidth).roundToInt())
                binding.tvTableTitleDranoDor.text = getString(R.string.relief_fund_amount_title)
                binding.vBorderDranoDor.visibility = View.VISIBLE
                binding.tvTableTitleDranoDorLimit.visibility = View.VISIBLE
                binding.tvTableTitleDranoDorLimit.text = getString(R.string.relief_fund_limit_title)
                binding.tvDranoDorLimit.visibility = View.VISIBLE
                binding.tvDranoDorLimit.text = (data.rescueFundActivityInfo?.rescueAmountLimit ?: "0").formatAmount(0, false)
            }
        }
        adapter.submitData(
            tableType,
            data.rescueFundActivityInfo?.levelSettings ?: listOf()
        )

        // True when the current period ends after the next one starts; a missing value counts as
        // 0. It shows the closed button ahead of any draw status.
        val leveOrderCurrencyNull =
            (data.rescueFundActivityInfo?.periodEndTime?.toLong()
                ?: 0) > (data.rescueFundActivityInfo?.nextPeriodStartTime?.toLong()
                ?: 0)

        // With no draw record the button is always disabled and the rescue amount shows 0.
        if (data.drawStatusVOS.isEmpty()) {
            binding.tvNetAmount.setTextColor(binding.root.context.getColor(R.color.relief_fund_empty_text))
            binding.tvNetAmount.text = getString(R.string.relief_fund_no_record)
            binding.tvRescueAmount.text = "0"
            binding.tvDraw.apply {
                setEnabled(false)
            }
            if (leveOrderCurrencyNull) {
                binding.tvDraw.setBackgroundResource(R.drawable.bg_button_closed)
                binding.tvDraw.setTextColor(binding.tvDraw.context.getColor(R.color.button_text_inactive))
                binding.tvDraw.alpha = 1f
                binding.tvDraw.text = getString(R.string.relief_fund_closed)
            } else {
                binding.tvDraw.setBackgroundResource(R.drawable.bg_button_inactive)
                binding.tvDraw.setTextColor(binding.tvDraw.context.getColor(R.color.button_text_inactive))
                binding.tvDraw.alpha = 1f
                binding.tvDraw.text = getString(R.string.relief_fund_not_available)
            }
        } else {
            // Only the first draw record is shown.
            val d =
                data.drawStatusVOS[0]
            binding.tvNetAmount.setTextColor(binding.root.context.getColor(R.color.relief_fund_amount_text))
            // Drops the first character of netAmount, so "-120" becomes "120".
            binding.tvNetAmount.text = (d.netAmount?.substring(1) ?: "0").formatAmount(grouping = false)
            binding.tvRescueAmount.text = (d.rescueAmount ?: "0").formatAmount(3, false)

            // Status values other than 1, 2 and 3 leave the button as it was.
            when {
                leveOrderCurrencyNull -> {
                    binding.tvDraw.setBackgroundResource(R.drawable.bg_button_closed)
                    binding.tvDraw.setTextColor(binding.tvDraw.context.getColor(R.color.button_text_inactive))
                    binding.tvDraw.alpha = 1f
                    binding.tvDraw.text = getString(R.string.relief_fund_closed)
                }

                d.status == 1 -> {
                    binding.tvDraw.apply {
                        setEnabled(true)
                    }
                    binding.tvDraw.setBackgroundResource(R.drawable.bg_button_active)
                    binding.tvDraw.setTextColor(binding.tvDraw.context.getColor(R.color.button_text_active))
                    binding.tvDraw.alpha = 1f
                    binding.tvDraw.text = getString(R.string.receive)
                }

                d.status == 2 -> {
                    binding.tvDraw.setEnabled(false)
                    binding.tvDraw.setBackgroundResource(R.drawable.bg_button_active)
                    binding.tvDraw.setTextColor(binding.tvDraw.context.getColor(R.color.button_text_active))
                    binding.tvDraw.alpha = 0.5f
                    binding.tvDraw.text = getString(R.string.received)
                }

                d.status == 3 -> {
                    binding.tvDraw.setEnabled(false)
                    binding.tvDraw.setBackgroundResource(R.drawable.bg_button_inactive)
                    binding.tvDraw.setTextColor(binding.tvDraw.context.getColor(R.color.button_text_inactive))
                    binding.tvDraw.alpha = 1f
                    binding.tvDraw.text = getString(R.string.relief_fund_not_available)
                }
            }
        }

        setInfoVisible(
            binding,
            !data.activity?.activityDesc.isNullOrEmpty()
        )
        // Turns literal backslash-n sequences from the text into real line breaks.
        binding.tvInfoContent.text = data.activity?.activityDesc?.replace("\\n", "\n")
    }

    private fun setInfoVisible(binding: ReliefFundBinding, z: Boolean) {
        binding.vInfoMiddle.visibility = if (z) View.VISIBLE else View.GONE
        binding.tvInfoContent.visibility = if (z) View.VISIBLE else View.GONE
        if (!z) {
            // Attach the bottom part directly below the top part when the info text is hidden
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.clContent)
            constraintSet.connect(binding.vInfoBottom.id, ConstraintSet.TOP, binding.vInfoTop.id, ConstraintSet.BOTTOM)
            constraintSet.applyTo(binding.clContent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        // Together with the transparent status bar, this lets the content draw behind the status
        // bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        val binding = viewBinding
        // Loading stays on until rescue info or an error arrives.
        loadingDialog.setShowing(true)
        applyLayout(binding)
        setupViews(binding)

        viewModel.rescueInfoFlow.collectIn(
            this@DranoDorActivity
        ) {
            it.t?.let { data ->
                bindActivity(binding, data)
            }
            // Loading is cleared even when the response carries no data.
            loadingDialog.setShowing(false)
        }

        viewModel.applyResultFlow.collectIn(
            this@DranoDorActivity,
            block = applyResultCollector(binding, this@DranoDorActivity)
        )

        viewModel.profitInfoFlow.collectIn(
            this@DranoDorActivity,
            block = profitInfoCollector(binding)
        )

        viewModel.rescueErrorFlow.collectIn(this@DranoDorActivity) {
            loadingDialog.setShowing(false)
            // Dismissing the error dialog leaves for the home page.
            showError(it?.msg) { _ ->
                this@DranoDorActivity.navigateTo(NavPage.Main.Home())
            }
        }
    }

    override fun onDestroy() {
        // Releases the popup notice lock taken in onResume. The timers are stopped so they do not
        // tick after the views are gone.
        MessageManager.setPopupNoticeLock(false)
        secondaryTimer?.cancel()
        secondaryTimer = null
        countdownTimer?.cancel()
        countdownTimer = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Taken on every resume and released only in onDestroy.
        MessageManager.setPopupNoticeLock(true)
    }

    companion object

}
