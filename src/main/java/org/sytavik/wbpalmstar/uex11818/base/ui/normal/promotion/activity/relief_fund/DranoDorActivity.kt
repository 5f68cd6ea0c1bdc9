package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund

import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity2
import databinding.ReliefFundBinding
import app.account.AppViewModelFactory
import app.dranodor.DranoDorLevelAdapter
import app.dranodor.DranoDorViewModel
import res.StringResources
import java.util.Locale

class DranoDorActivity : BaseActivity2() {

    companion object

    // The factory is resolved once, when the activity is constructed.
    private val viewModel: DranoDorViewModel by AppViewModelFactory.getInstance().let { factory ->
        gx.a_2 { activity: DranoDorActivity ->
            ViewModelProvider(activity, factory)[DranoDorViewModel::class.java]
        }
    }
    /**
     * Inflated from this activity's own layoutInflater.
     */
    private val binding: ReliefFundBinding by gx.a_2 { activity: DranoDorActivity ->
        ReliefFundBinding.inflate(activity.layoutInflater)
    }
    private var countdownTimer: CountDownTimer? = null
    private var secondaryTimer: CountDownTimer? = null
    private val levelAdapter by lazy { DranoDorLevelAdapter() }
    /**
     * Read once, on first use; a missing intent or extra gives an empty id rather than null, and
     * that id is passed to every view-model call.
     */
    private val activityId by lazy { intent?.getStringExtra("activity_id").orEmpty() }

    // Maps an English weekday name to its localized label; anything else falls back to Sunday.
    private fun weekdayLabel(day: String?): String = getString(
        when (day?.lowercase(Locale.ROOT)) {
            "monday" -> StringResources.monday
            "tuesday" -> StringResources.tuesday
            "wednesday" -> StringResources.wednesday
            "thursday" -> StringResources.thursday
            "friday" -> StringResources.friday
            "saturday" -> StringResources.saturday
            else -> StringResources.sunday
        }
    )

    /**
     * Blanks amounts and counts with "--" but rates with "0", then asks the view model to reload
     * rescue info and user profit.
     */
    private fun ReliefFundBinding.resetViews() {
        tvYesterdayRescueAmount.text = "--"
        tvWeekRescueAmount.text = "--"
        tvTodayRescueAmount.text = "--"
        tvYesterdayRescueCount.text = "--"
        tvWeekRescueCount.text = "--"
        tvTodayRate.text = "0"
        tvYesterdayRate.text = "0"
        tvWeekRate.text = "0"
        viewModel.loadRescueInfo(activityId)
        viewModel.loadUserProfit(activityId)
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    fun onRefreshClick(view: View) {
        // The loading indicator is raised before the relief-fund request is sent.
        loadingController().setLoading(true)
        viewModel.applyDranoDor(activityId)
    }

    /**
     * Hides the refresh icon and shows the countdown text; the started timer is kept in
     * countdownTimer.
     */
    fun ReliefFundBinding.onCountdownClick(view: View) {
        ivRefresh.visibility = View.INVISIBLE
        tvCountDown.visibility = View.VISIBLE
        RefreshCountDownTimer(this, this@DranoDorActivity).also { countdownTimer = it }.start()
        viewModel.loadUserProfit(activityId)
    }
}
