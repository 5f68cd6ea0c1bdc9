/*
 * Shows a relief fund promotion screen for the activity id taken from the launching intent.
 * onCreate sizes and styles the views in dp, converted to pixels by the px helpers, then
 * subscribes to four view model flows before setupViews sends the first loads. Each rescue info
 * answer goes through bindActivity, which fills the period dates, either starts a countdown to the
 * period end or shows the next start day, picks the level table layout and sets the claim button's
 * state. Tapping the claim button shows the loading dialog and sends a claim, and its result
 * triggers another rescue info load, so the screen redraws from fresh data. Both timers are
 * cancelled in onDestroy, and the popup notice lock is held from onResume until onDestroy.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.setPadding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.R
import app.account.AppViewModelFactory
import app.base.BaseActivity2
import app.common.StatusBarHelper
import app.common.formatAmount
import app.common.navigateTo
import app.dranodor.DranoDorLevelAdapter
import app.dranodor.DranoDorViewModel
import com.fuzh.vnsx3.vnsxv3.databinding.ReliefFundBinding
import display.DensityUtils
import display.density
import ext.collectIn
import fx.ImageLoader
import fx.ViewUtils
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RescueFundOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import res.StringResources

// Scales a dp value by the screen density into the requested number type;
// Int and Long results between 0 and 1 are raised to 1.
private inline fun <reified T : Number> Int.px(): T {
    // The density is applied before a type is chosen, so with density 2.75 a value of 16 dp
    // becomes 44.0 as a Float and 44 as an Int.
    val value = DensityUtils.getDensity() * this
    return when (T::class) {
        // T is resolved from the type the call site expects, so setTextSize's float size parameter
        // selects this branch, while ViewUtils and setPadding arguments select the Int branch.
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        // The guard only catches positive results below one pixel, so 0 stays 0 and negative
        // inputs such as the (-26) margins round normally. For example, -26 dp at density 3 gives
        // -78.
        Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
        Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Used for fractional dp values. In 0.8.px() the type resolves to Int through setStroke's int
 * width, so at density 1 the 0.8 result is raised to 1, and at density 3 the 2.4 result rounds to
 * 2.
 */
private inline fun <reified T : Number> Double.px(): T {
    val value = DensityUtils.getDensity() * this
    return when (T::class) {
        Float::class -> value.toFloat() as T
        Double::class -> value as T
        Int::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToInt() as T
        Long::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * Hosts the relief fund screen. Its binding, view model, adapter and activity id are lazy, so each
 * one is created on first access, which happens during onCreate or the first loads.
 */
class DranoDorActivity : BaseActivity2() {


    // Made by the app's factory on first use.
    private val viewModel: DranoDorViewModel by lazy {
        // ViewModelProvider scopes the view model to this activity, so the same instance is
        // returned for as long as the activity's ViewModelStore lives.
        ViewModelProvider(this, AppViewModelFactory.getInstance())[DranoDorViewModel::class.java]
    }
    private val binding: ReliefFundBinding by lazy {
        // Inflated once and shared by every method here. onCreate hands its root to setContentView
        // before any view is touched.
        ReliefFundBinding.inflate(layoutInflater)
    }
    // The period's countdown and the 30-second refresh cooldown.
    internal var countdownTimer: CountDownTimer? = null
    internal var secondaryTimer: CountDownTimer? = null
    /**
     * Gets its rows and the table type from bindActivity through submitData, and is attached to
     * rvTable in applyLayout.
     */
    private val levelAdapter by lazy { DranoDorLevelAdapter() }
    /**
     * orEmpty turns a missing intent or extra into a non-null string, so the view model calls
     * always receive a String.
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
     * Puts placeholders into the countdown, next start and amount fields, then requests the rescue
     * info and the user's profit. The answers come back through the flows collected in onCreate
     * and overwrite these placeholders.
     */
    private fun ReliefFundBinding.resetViews() {
        tvHour.text = "--"
        tvMinute.text = "--"
        tvSecond.text = "--"
        tvNextStartDate.text = "--"
        tvNextStartTime.text = "--"
        tvNowNegativeProfit.text = "0"
        tvNetAmount.text = "0"
        tvRescueAmount.text = "0"
        viewModel.loadRescueInfo(activityId)
        viewModel.loadUserProfit(activityId)
    }

    /**
     * Called by the back button's listener set in applyLayout.
     */
    fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Called by the claim button. The loading dialog stays up until applyResultCollector hides it
     * when the claim's result arrives.
     */
    fun onRefreshClick(view: View) {
        loadingDialog.setShowing(true)
        viewModel.applyDranoDor(activityId)
    }

    /**
     * Hides the corner button, shows the profit tag, starts the refresh timer and asks again for
     * the period profit, which profitInfoCollector writes into tvNowNegativeProfit.
     */
    fun ReliefFundBinding.onCountdownClick(view: View) {
        vCornerButton.visibility = View.INVISIBLE
        tvNowNegativeProfitTag.visibility = View.VISIBLE
        // The timer is stored in secondaryTimer so that onDestroy can cancel it. The binding and
        // the activity are handed to the timer.
        RefreshCountDownTimer(this, this@DranoDorActivity).also { secondaryTimer = it }.start()
        viewModel.loadUserProfit(activityId)
    }

    /**
     * The first loads, sent once the screen is started: the view model's flows keep no value, so
     * the collectors (started with the screen) must listen before the answers come.
     */
    private fun setupViews(binding: ReliefFundBinding) {
        // launchWhenStarted suspends the block until the lifecycle first reaches STARTED, so the
        // loads go out after onCreate has registered its collectors.
        lifecycleScope.launchWhenStarted { binding.resetViews() }
    }

    /**
     * A claim's result: success shows the confirmation, a refusal its message; the activity is
     * loaded again either way.
     */
    private fun applyResultCollector(
        binding: ReliefFundBinding,
        activity: DranoDorActivity,
    ): suspend (Pair<Boolean, String>) -> Unit = { result ->
        activity.loadingDialog.setShowing(false)
        if (result.first) {
            activity.showMessageDialog(
                activity.getString(R.string.relief_fund_success_title),
                activity.getString(R.string.relief_fund_success),
            )
        } else {
            // On failure the pair's second element is passed straight to showError as the text.
            activity.showError(result.second)
        }
        viewModel.loadRescueInfo(activityId)
    }

    /** The period's profit so far: a loss shows as its positive amount, anything else as 0. */
    private fun profitInfoCollector(binding: ReliefFundBinding): suspend (String) -> Unit = { profit ->
        val value = profit.toDoubleOrNull() ?: 0.0
        binding.tvNowNegativeProfit.text = (if (value < 0) -value else 0).formatAmount(grouping = false)
    }


    /**
     * Sets sizes, margins, paddings and text sizes in dp through px, with T taken from each
     * parameter's type. It also wires the three click listeners (back, corner button, claim) and
     * attaches levelAdapter to the table.
     */
    fun applyLayout(binding: ReliefFundBinding) {
        val activity = this@DranoDorActivity

        with(binding) {
            // The spacer takes the status bar's height because onCreate lays the content out
            // behind a transparent status bar.
            ViewUtils.setHeight(vStatusBar, StatusBarHelper.getStatusBarHeight(activity))

            with(vBack) {
                ViewUtils.setSize(
                    this,
                    60.px(),
                    60.px(),
                )

                setPadding(16.px())
                setOnClickListener {
                    onBackClick(it)
                }
            }

            with(ivTitle) {
                // The title image follows the app language. With xLang "tl" the "en" image is
                // loaded, while any other value loads its own, so "vi" would give ic_title_vi.
                ImageLoader.loadImage(
                    this,
                    OnlineResourceManager.staticDranoDorUrl("ic_title_" + (if (AppConfigManager.xLang == "tl") "en" else AppConfigManager.xLang)),
                )
            }

            // vSmoke gets its image here and its margins in the second with(vSmoke) block further
            // down.
            with(vSmoke) {
                ImageLoader.loadImage(
                    this,
                    OnlineResourceManager.staticDranoDorUrl("bg_smoke"),
                )
            }

            with(tvActivityTime) {
                ViewUtils.setMargins(this, top = 9.px())
            }

            with(tvActivityName) {
                setPadding(16.px(), 0, 16.px(), 0)
            }

            with(ivFirstFrame) {
                ViewUtils.setMargins(this, start = 16.px(), top = 16.px(), end = 16.px())
            }

            with(tvCountDownTitle) {
                ViewUtils.setMargins(this, top = 16.px())
            }

            with(tvPurpleLabel) {
                ViewUtils.setSize(
                    this,
                    146.px(),
                    40.px()
                )
                ViewUtils.setMargins(
                    this,
                    top = 40.px(),
                    end = 10.px()
                )
                // COMPLEX_UNIT_PX is required because px has already applied the density; an sp or
                // dp unit would scale the size a second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.px())
                // Each label gets its own GradientDrawable with rounded corners and a thin stroke.
                // The radius resolves to Float and the stroke width to Int through their setter
                // types.
                background = GradientDrawable().apply {
                    cornerRadius = 10.px()
                    setColor(Color.parseColor("#D911FE"))
                    setStroke(0.8.px(), Color.parseColor("#E4AEFF"))
                }
            }
            with(tvOrangeLabel) {
                ViewUtils.setSize(
                    this,
                    146.px(),
                    40.px()
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.px())
                background = GradientDrawable().apply {
                    cornerRadius = 10.px()
                    setColor(Color.parseColor("#FF9920"))
                    setStroke(0.8.px(), Color.parseColor("#FFE8BF"))
                }
            }
            with(ivHeader) {
                ViewUtils.setSize(
                    this,
                    252.px(),
                    42.px(),
                )
                ViewUtils.setMargins(
                    this,
                    top = 39.px(),
                )
            }

            with(tvHour) {
                ViewUtils.setSize(
                    this,
                    70.px(),
                    40.px()
                )
                ViewUtils.setMargins(
                    this,
                    start = 54.px(),
                    top = 40.px()
                )
            }
            with(tvMinute) {
                ViewUtils.setSize(
                    this,
                    70.px(),
                    40.px()
                )
                ViewUtils.setMargins(
                    this,
                    top = 40.px(),
                )
            }
            with(tvSecond) {
                ViewUtils.setSize(
                    this,
                    70.px(),
                    40.px()
                )
                ViewUtils.setMargins(
                    this,
                    top = 40.px(),
                    end = 54.px()
                )
            }
            with(tvNowNegativeProfitTitle) {
                ViewUtils.setMargins(
                    this,
                    top = 92.px(),
                )
            }

            with(vCornerButton) {
                ViewUtils.setSize(
                    this,
                    40.px(),
                    40.px(),
                )
                ViewUtils.setMargins(
                    this,
                    end = 28.px(),
                    bottom = 20.px(),
                )
                setPadding(12.px())

                // The click runs onCountdownClick as an extension on the same binding.
                setOnClickListener {
                    binding.onCountdownClick(it)
                }
            }
            with(tvNowNegativeProfit) {
                ViewUtils.setMargins(
                    this,
                    start = 68.px(),
                    end = 68.px()
                )
            }

            with(tvNowNegativeProfitTag) {
                ViewUtils.setMargins(this, end = 52.px())
                setPadding(8.px(), 4.px(), 8.px(), 4.px())
            }
            with(ivSecondFrame) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    top = 12.px(),
                    end = 12.px(),
                )
            }
            with(tvPreviousNegativeProfitTitle) {
                ViewUtils.setMargins(this, top = 16.px())
            }

            with(tvNetAmount) {
                setHeight(40.px())
                ViewUtils.setMargins(
                    this,
                    start = 28.px(),
                    top = 40.px(),
                    end = 28.px()
                )
            }
            with(tvDranoDorTitle) {
                ViewUtils.setMargins(this, bottom = 68.px())
            }
            with(tvRescueAmount) {
                setHeight(40.px())
                ViewUtils.setMargins(
                    this,
                    start = 28.px(),
                    end = 28.px(),
                    bottom = 20.px()
                )
            }
            with(vDecorationTable) {
                ViewUtils.setSize(
                    this,
                    48.px(),
                    48.px(),
                )
                // The negative bottom margin goes through px unchanged by the small-value guard,
                // giving -78 px at density 3.
                ViewUtils.setMargins(
                    this,
                    end = 62.px(),
                    bottom = (-26).px()
                )
            }
            with(vDranoDorTableTop) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    top = 20.px(),
                    end = 16.px()
                )
            }
            with(tvTableTitle) {
                ViewUtils.setMargins(this, bottom = 3.px())
            }
            with(vDranoDorTableMiddle) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    end = 16.px()
                )
            }

            with(vDranoDorTableBottom) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    end = 16.px()
                )
            }

            with(cvTable) {
                // This 334 dp width is the total that bindActivity divides among the header
                // columns.
                ViewUtils.setWidth(this, 334.px())
                ViewUtils.setMargins(
                    this,
                    top = 60.px(),
                )
            }

            with(sCvBottom) {
                ViewUtils.setHeight(this, 12.px())
            }

            with(tvTableTitleLoss) {
                setHeight(45.px())
            }

            with(tvTableTitleDranoDor) {
                setHeight(45.px())
            }

            with(tvTableTitleDranoDorLimit) {
                setHeight(45.px())
            }

            with(vBorderNegativeProfit) {
                ViewUtils.setSize(
                    this,
                    1.px(),
                    45.px(),
                )
            }

            with(vBorderDranoDor) {
                ViewUtils.setSize(
                    this,
                    1.px(),
                    45.px(),
                )
            }

            // Attached here so the adapter is in place before bindActivity submits rows to it.
            rvTable.adapter = levelAdapter

            with(vDecorationLarge) {
                ViewUtils.setSize(
                    this,
                    88.px(),
                    88.px(),
                )
                ViewUtils.setMargins(
                    this,
                    top = (-34).px(),
                )
            }

            with(vDecorationTop) {
                ViewUtils.setSize(
                    this,
                    64.px(),
                    64.px(),
                )
                ViewUtils.setMargins(this, top = 43.px())
            }

            with(vSmoke) {
                ViewUtils.setMargins(
                    this,
                    top = (-101).px(),
                    bottom = 75.px()
                )
            }

            with(vDecorationBottom) {
                ViewUtils.setSize(
                    this,
                    64.px(),
                    64.px(),
                )
                ViewUtils.setMargins(this, bottom = (-13).px())
            }
            with(vInfoTop) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    top = 20.px(),
                    end = 16.px()
                )
            }
            with(vInfoMiddle) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    end = 16.px()
                )
            }
            with(vInfoBottom) {
                ViewUtils.setMargins(
                    this,
                    start = 16.px(),
                    end = 16.px()
                )
            }
            with(tvInfoTitle) {
                ViewUtils.setMargins(
                    this,
                    start = 80.px(),
                    top = 20.px(),
                    end = 80.px()
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.px())
            }
            with(tvInfoContent) {
                ViewUtils.setMargins(
                    this,
                    start = 20.px(),
                    top = 10.px(),
                    end = 20.px()
                )
            }
            with(sInfoBottom) {
                ViewUtils.setHeight(this, 20.px())
                ViewUtils.setMargins(
                    this,
                    bottom = 116.px()
                )
            }
            with(vDecorationSmall) {
                ViewUtils.setSize(
                    this,
                    40.px(),
                    40.px(),
                )
                ViewUtils.setMargins(
                    this,
                    start = 47.px(),
                    top = 4.px()
                )
            }

            with(vDecorationInfo) {
                ViewUtils.setSize(
                    this,
                    48.px(),
                    48.px(),
                )
                ViewUtils.setMargins(
                    this,
                    bottom = 30.px()
                )
            }
            with(vApply) {
                ViewUtils.setMargins(
                    this,
                    top = 20.px()
                )
            }

            with(tvDraw) {
                ViewUtils.setSize(
                    this,
                    342.px(),
                    48.px(),
                )
                setPadding(0, 0, 0, 4.px())
                // A click reaches onRefreshClick only while bindActivity has left the button
                // enabled.
                setOnClickListener {
                    onRefreshClick(it)
                }
            }
        }
    }



    /**
     * Fills the screen from one rescue info answer: the activity's name and time range, the
     * countdown or next start label, the level table headers and rows, the claim button state from
     * the first draw status, and the description box. It runs again on every answer, so each part
     * overwrites what the previous bind set.
     */
    private fun bindActivity(binding: ReliefFundBinding, data: RescueFundOutput.Data) {
        binding.tvActivityName.text = data.activity?.name
        // A null begin or end time is passed to formatDateTime as 0.
        binding.tvActivityTime.text =
            "${TimeUtil.formatDateTime(data.activity?.beginAt?.toLong() ?: 0)} - ${
                TimeUtil.formatDateTime(
                    data.activity?.endAt?.toLong() ?: 0
                )
            }"
        // A showCycleDay of 1 hides the countdown group and shows the day and time of the next
        // cycle instead.
        if (data.rescueFundActivityInfo?.showCycleDay == 1L) {
            binding.groupCountdown.visibility = View.GONE
            binding.groupNextStart.visibility = View.VISIBLE
            val s = data.rescueFundActivityInfo!!.nextCycleDay
            // The last nine characters are treated as the time and the rest as the weekday. For
            // example, "Monday 10:00:00" gives "Monday" for weekdayLabel and " 10:00:00", with its
            // leading space, for the time.
            binding.tvNextStartDate.text = weekdayLabel(s?.substring(0, s.lastIndex - 8))
            binding.tvNextStartTime.text = s?.substring(s.lastIndex - 8, s.length)
        } else {
            // Without a periodEndTime, neither group's visibility is changed, so each keeps what
            // the layout or an earlier bind gave it.
            if (data.rescueFundActivityInfo?.periodEndTime != null) {
                binding.groupCountdown.visibility = View.VISIBLE
                binding.groupNextStart.visibility = View.GONE
                // The countdown runs only while now lies between the activity's begin and end
                // millis, inclusive. A null bound counts as 0, so a missing end time always takes
                // the placeholder branch.
                if (System.currentTimeMillis() >= (data.activity?.beginAt?.toLong()
                        ?: 0) && System.currentTimeMillis() <= (data.activity?.endAt?.toLong()
                        ?: 0)
                ) {
                    // Any timer from an earlier bind is cancelled first. Every claim result and
                    // reload binds again, and two live timers would write to the same fields.
                    countdownTimer?.cancel()
                    countdownTimer = null
                    // The remaining time in millis. For example, an end of 1,000,000 and a now of
                    // 400,000 give 600,000, which is ten minutes.
                    val l = data.rescueFundActivityInfo!!.periodEndTime!!.toLong() - System.currentTimeMillis()
                    countdownTimer = HmsCountDownTimer(binding, this, l).start()
                } else {
                    binding.tvHour.text = "--"
                    binding.tvMinute.text = "--"
                    binding.tvSecond.text = "--"
                    binding.tvNextStartDate.text = "--"
                    binding.tvNextStartTime.text = "--"
                }
            }
        }

        // A rescueAmountType of "1" selects the percentage table; any other value, including null,
        // selects the fixed table.
        val tableType = if (data.rescueFundActivityInfo?.rescueAmountType == "1") {
            TableType.PERCENTAGE
        } else {
            TableType.FIXED
        }
        // Pixel widths between 0 and 1 are rounded up to one pixel
        when (tableType) {
            TableType.FIXED -> {
                // The fixed layout splits the 334 dp table into two 167 dp columns and hides the
                // limit column and its border.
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
                // The percentage layout narrows the two columns to 134 and 75 dp (209 dp of the
                // 334 dp table) and shows the limit column with its border and value.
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
        // The table type is passed together with the rows, and a null levelSettings gives an empty
        // table.
        levelAdapter.submitData(
            tableType,
            data.rescueFundActivityInfo?.levelSettings ?: listOf()
        )

        // True when the period's end is later than the next period's start. For example, a
        // periodEndTime of 2,000 and a nextPeriodStartTime of 1,000 give true, while both null
        // compare 0 > 0 and give false. When true, the button shows as closed whatever the draw
        // status is.
        val leveOrderCurrencyNull =
            (data.rescueFundActivityInfo?.periodEndTime?.toLong()
                ?: 0) > (data.rescueFundActivityInfo?.nextPeriodStartTime?.toLong()
                ?: 0)

        // With no draw record, the net amount shows the no-record text and the button is disabled;
        // only the flag above chooses between the closed look and the unavailable look.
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
            // Only the first draw status is read.
            val d =
                data.drawStatusVOS[0]
            binding.tvNetAmount.setTextColor(binding.root.context.getColor(R.color.relief_fund_amount_text))
            // substring(1) drops the first character, so "-12.5" is formatted as 12.5. A null
            // netAmount shows 0.
            binding.tvNetAmount.text = (d.netAmount?.substring(1) ?: "0").formatAmount(grouping = false)
            binding.tvRescueAmount.text = (d.rescueAmount ?: "0").formatAmount(3, false)

            // The branches are checked in order, so the closed flag wins over any status. A status
            // other than 1, 2 or 3 leaves the button as the previous bind set it.
            when {
                leveOrderCurrencyNull -> {
                    binding.tvDraw.setEnabled(false)
                    binding.tvDraw.setBackgroundResource(R.drawable.bg_button_closed)
                    binding.tvDraw.setTextColor(binding.tvDraw.context.getColor(R.color.button_text_inactive))
                    binding.tvDraw.alpha = 1f
                    binding.tvDraw.text = getString(R.string.relief_fund_closed)
                }

                d.status == 1 -> {
                    binding.tvDraw.apply {
                        // Status 1 is the only branch that enables the button, so it is the only
                        // case in which onRefreshClick can send a claim.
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
                    // A received claim keeps the active background but is dimmed to half opacity
                    // and disabled.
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

        // The info parts are hidden when the description is null or empty.
        setInfoVisible(
            binding,
            !data.activity?.activityDesc.isNullOrEmpty()
        )
        // The description carries newlines as a backslash followed by n. Replacing those two
        // characters turns them into real line breaks.
        binding.tvInfoContent.text = data.activity?.activityDesc?.replace("\\n", "\n")
    }

    /**
     * A true z shows the middle part and the text; a false z hides them and re-anchors the bottom
     * part.
     */
    private fun setInfoVisible(binding: ReliefFundBinding, z: Boolean) {
        binding.vInfoMiddle.visibility = if (z) View.VISIBLE else View.GONE
        binding.tvInfoContent.visibility = if (z) View.VISIBLE else View.GONE
        if (!z) {
            // Attach the bottom part directly below the top part when the info text is hidden
            val constraintSet = ConstraintSet()
            // clone copies every current constraint in clContent, so applyTo changes only the one
            // connection added below.
            constraintSet.clone(binding.clContent)
            constraintSet.connect(binding.vInfoBottom.id, ConstraintSet.TOP, binding.vInfoTop.id, ConstraintSet.BOTTOM)
            constraintSet.applyTo(binding.clContent)
        }
    }

    /**
     * The steps run in order: content is set and laid out, the four flows are collected, and only
     * then does setupViews request the first loads, so each answer finds a listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // LAYOUT_FULLSCREEN together with a transparent status bar draws the content behind the
        // bar. The vStatusBar height from applyLayout keeps the top views clear of it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        // This dialog is hidden by the first rescue info answer or by a load error.
        loadingDialog.setShowing(true)
        applyLayout(binding)

        viewModel.rescueInfoFlow.collectIn(
            this@DranoDorActivity
        ) {
            // An answer whose t is null still hides the dialog but leaves the views as they were.
            it.t?.let { data ->
                bindActivity(binding, data)
            }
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

        // A load error closes the dialog and shows its message. The lambda given to
        // showMessageDialog navigates to the home page.
        viewModel.rescueErrorFlow.collectIn(this@DranoDorActivity) {
            loadingDialog.setShowing(false)
            showMessageDialog(null, it?.msg) {
                this@DranoDorActivity.navigateTo(NavPage.Main.Home())
            }
        }
        setupViews(binding)
    }

    override fun onDestroy() {
        // Releases the lock taken in onResume. Both timers are cancelled before super.onDestroy,
        // so they stop ticking into the views of a destroyed screen.
        MessageManager.setPopupNoticeLock(false)
        secondaryTimer?.cancel()
        secondaryTimer = null
        countdownTimer?.cancel()
        countdownTimer = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Taken on every resume and held until onDestroy releases it.
        MessageManager.setPopupNoticeLock(true)
    }

    companion object
}
