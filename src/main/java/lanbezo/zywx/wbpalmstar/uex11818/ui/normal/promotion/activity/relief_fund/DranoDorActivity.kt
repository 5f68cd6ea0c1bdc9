/*
 * Drives a relief-fund promotion screen for the activity id passed in the intent. `onCreate` sizes
 * and places the views, fills in placeholder values and asks the view model to init and refresh.
 * It then observes four result streams: fund data goes through `bindData`, which fills the period
 * and table, feeds the level list to `stateModel`, starts a countdown and sets the claim button's
 * state. The claim button calls `submit`, and a pair result with code 1 or 2 triggers another
 * refresh. Errors show a message whose callback navigates home, and both timer fields are
 * cancelled in `onDestroy`.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.promotion.activity.relief_fund


import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.relief_fund.TableType
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import bt.AppComponent
import com.fuzh.vnsx3.vnsxv3.databinding.DranoDorBinding
import display.DensityUtils
import kotlin.math.roundToInt
import ms.DranoDorStateModel
import ms.DranoDorViewModel
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.RescueFundOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import app.base.BaseActivity
import ss.StatusBarUtil
import app.common.formatAmount
import app.common.navigateTo as navigate
import res.ColorRes
import app.home3.DrawableRes
import wm.StringRes
import fx.load
import yj.observe
import ext.setHeight
import ext.setMargins
import ext.setSize
import yj.setWidth
import delegate.LazyBinding
import delegate.getValue

class DranoDorActivity : BaseActivity() {
    private val appComponent = AppComponent.get()
    /**
     * Built lazily through `ViewModelProvider` with `appComponent` as the factory, so it is first
     * created when `initDefaults` or an observer touches it inside `onCreate`.
     */
    private val viewModel: DranoDorViewModel by LazyBinding {
        ViewModelProvider(this, appComponent)[DranoDorViewModel::class.java]
    }
    /**
     * Inflated on first access, which is the `setContentView` call; every other method reuses this
     * one instance.
     */
    private val binding: DranoDorBinding by LazyBinding {
        DranoDorBinding.inflate(layoutInflater)
    }
    /**
     * One instance serves both as the `rvLevels` adapter in `initView` and as the receiver of
     * `setLevels` in `bindData`, so new levels reach the list already on screen.
     */
    private val stateModel by lazy {
        DranoDorStateModel()
    }

    companion object {
        const val ACTIVITY_ID = "activity_id"
    }

    /**
     * Falls back to an empty string when there is no intent or extra, and is passed unchanged to
     * every view-model call.
     */
    private val activityID by lazy {
        intent?.getStringExtra(ACTIVITY_ID) ?: ""
    }

    /**
     * Both timers are held so they can be cancelled; `hmsTimer` is cancelled and replaced on each
     * `bindData` that starts a countdown.
     */
    private var refreshTimer: CountDownTimer? = null
    private var hmsTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Lets content draw under the transparent status bar; `initView` gives `vStatusBar` the
        // status bar height to keep content below it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        // Loading stays visible until the first fund output or error arrives, since only those
        // observers hide it after start-up.
        loadingController().show(true)

        // Views are laid out before `initDefaults`, because `initDefaults` starts the first init
        // and refresh.
        initView(binding)
        initDefaults(binding)

        // Loading is hidden for every emission, including one whose `t` is null, in which case the
        // views keep their current values.
        viewModel.rescueFundOutputs().observe(this) {
            it.t?.let { d ->
                bindData(binding, d)
            }
            loadingController().show(false)
        }

        // Codes 1 and 2 both reload the fund data; any other code only hides the loading
        // indicator.
        viewModel.pairResults().observe(this, onSuccess = PairResult_Confirm@{ result ->
            loadingController().show(false)
            when (result.first) {
                1 -> {
                    viewModel.refresh(activityID)
                }

                2 -> {
                    viewModel.refresh(activityID)
                }
            }
        })

        // 0x80 is 128 of 255, so the action button's background turns about half transparent; the
        // result itself is not read.
        viewModel.textResults().observe(this, onSuccess = TextResult_Confirm@{ result ->
            binding.tvAction.getBackground().setAlpha(0x80)

        })

        // The error message is shown, and its callback sends the user to the home page instead of
        // leaving them on this screen.
        viewModel.errors().observe(this, onSuccess = Error_confirm@{ result ->
            loadingController().show(false)
            showError(result?.msg) {
                navigate(NavPage.Main.Home())
            }
        })
    }

    /**
     * Placeholders stay visible until the first `bindData` replaces them.
     */
    private fun initDefaults(binding: DranoDorBinding) {
        binding.tvNowValue.text = "--"
        binding.tvPreviousValue.text = "--"
        binding.tvNowValueDesc.text = "--"
        binding.tvNowNegativeProfit.text = "0"
        binding.tvNowNegativeProfitAmount.text = "0"
        binding.tvPreviousNegativeProfitAmount.text = "0"
        viewModel.init(activityID)
        viewModel.refresh(activityID)
    }

    /**
     * All sizes use the `dp` extension at the end of the file, so values scale with screen
     * density; negative margins pull views into overlap.
     */
    private fun initView(binding: DranoDorBinding) {
        binding.vStatusBar.setHeight(StatusBarUtil.getStatusBarHeight(this))
        binding.ivBack.apply {
            setSize(60.dp, 60.dp)
            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            setOnClickListener {
                onBackPressed()
            }
        }
        // The "tl" language shares the "en" title image, so xLang "tl" loads "ic_title_en"; any
        // other code is used as is.
        val langKey = when (AppConfigManager.xLang) {
            "tl" -> "en"
            else -> AppConfigManager.xLang
        }
        val titleUrl = OnlineResourceManager.staticDranoDorUrl("ic_title_$langKey")
        binding.ivTitle.load(titleUrl)
        val smokeUrl = OnlineResourceManager.staticDranoDorUrl("bg_smoke")
        binding.vSmoke.load(smokeUrl)

        binding.tvPeriod.setMargins(top = 9.dp)
        binding.tvActivityName.setPadding(16.dp, 0, 16.dp, 0)
        binding.ivFirstFrame.setMargins(left = 16.dp, top = 16.dp, right = 16.dp)
        binding.tvCountDownTitle.setMargins(top = 16.dp)
        binding.tvNowValue.apply {
            setSize(72.dp, 40.dp)
            setMargins(left = 53.dp, top = 40.dp)
        }
        binding.tvPreviousValue.apply {
            setSize(72.dp, 40.dp)
            setMargins(top = 40.dp)
        }
        binding.tvNowValueDesc.apply {
            setSize(72.dp, 40.dp)
            setMargins(top = 40.dp, right = 53.dp)
        }
        binding.tvNowNegativeProfitTitle.setMargins(top = 92.dp)
        binding.ivRefresh.apply {
            setSize(40.dp, 40.dp)
            setMargins(right = 28.dp, bottom = 20.dp)
            setPadding(12.dp, 12.dp, 12.dp, 12.dp)
            // The button hides itself and shows `tvCountDown` while `RefreshCountDownTimer` runs,
            // which keeps it from being tapped again during that time.
            setOnClickListener {
                binding.ivRefresh.visibility = View.INVISIBLE
                binding.tvCountDown.visibility = View.VISIBLE
                refreshTimer = RefreshCountDownTimer(binding, this@DranoDorActivity).start()
                viewModel.refresh(activityID)
            }
        }

        binding.tvNowNegativeProfit.apply {
            setMargins(left = 68.dp, right = 68.dp)
        }

        binding.tvCountDown.apply {
            setMargins(right = 52.dp)
            setPadding(8.dp, 4.dp, 8.dp, 4.dp)
        }
        binding.ivSecondFrame.setMargins(left = 16.dp, top = 12.dp, right = 12.dp)
        binding.tvPreviousNegativeProfitTitle.setMargins(top = 16.dp)
        binding.tvNowNegativeProfitAmount.apply {
            setHeight(40.dp)
            setMargins(left = 28.dp, top = 40.dp, right = 28.dp)
        }
        binding.tvDranoDorTitle.setMargins(bottom = 68.dp)
        binding.tvPreviousNegativeProfitAmount.apply {
            setHeight(40.dp)
            setMargins(left = 28.dp, right = 28.dp, bottom = 20.dp)
        }
        binding.vDivider.apply {
            setSize(48.dp, 48.dp)
            setMargins(right = 62.dp, bottom = (-26).dp)
        }
        binding.vDranoDorTableTop.setMargins(left = 16.dp, top = 20.dp, right = 16.dp)
        binding.tvTableTitle.setMargins(bottom = 3.dp)
        binding.vDranoDorTableMiddle.setMargins(left = 16.dp, right = 16.dp)
        binding.vDranoDorTableBottom.setMargins(left = 16.dp, right = 16.dp)
        binding.cvInfo.apply {
            setWidth(334.dp)
            setMargins(top = 60.dp)
        }
        binding.sCvBottom.setHeight(12.dp)
        binding.tvTableLeft.setHeight(45.dp)
        binding.tvTableRight.setHeight(45.dp)
        binding.tvTableTitleDranoDorLimit.setHeight(45.dp)
        binding.vBorderNegativeProfit.setSize(1.dp, 45.dp)
        binding.vBorderDranoDor.setSize(1.dp, 45.dp)
        binding.rvLevels.adapter = stateModel
        binding.vSpacerBottom.setSize(88.dp, 88.dp)
        binding.vSpacerBottom.setMargins(top = (-34).dp)
        binding.vCircle.setSize(64.dp, 64.dp)
        binding.vCircle.setMargins(top = 43.dp)
        binding.vSmoke.setMargins(top = (-101).dp, bottom = 75.dp)
        binding.vCountDownBg.setSize(64.dp, 64.dp)
        binding.vCountDownBg.setMargins(bottom = (-13).dp)
        binding.vInfoTop.setMargins(left = 16.dp, top = 20.dp, right = 16.dp)
        binding.vInfoMiddle.setMargins(left = 16.dp, right = 16.dp)
        binding.vInfoBottom.setMargins(left = 16.dp, right = 16.dp)
        binding.tvInfoTitle.setMargins(left = 80.dp, top = 20.dp, right = 80.dp)
        // Text size is given in pixels as 20 × density, which sizes it like 20dp and keeps it from
        // following the user's font scale.
        binding.tvInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f * DensityUtils.getDensity())
        binding.tvInfoContent.setMargins(left = 20.dp, top = 10.dp, right = 20.dp)
        binding.sInfoBottom.setHeight(20.dp)
        binding.sInfoBottom.setMargins(bottom = 116.dp)
        binding.vSpacer.setSize(40.dp, 40.dp)
        binding.vSpacer.setMargins(left = 47.dp, top = 4.dp)
        binding.vSpacerSmall.setSize(48.dp, 48.dp)
        binding.vSpacerSmall.setMargins(bottom = 30.dp)
        binding.vApply.setMargins(top = 20.dp)
        binding.tvAction.apply {
            setSize(342.dp, 48.dp)
            setPadding(0, 0, 0, 4.dp)
            // Loading shown here is hidden by the pair-result or error observer once `submit`
            // answers.
            setOnClickListener {
                loadingController().show(true)
                viewModel.submit(activityID)
            }
        }
    }

    /**
     * Rebuilds the whole screen from one fund response; it runs again on every refresh, so each
     * branch sets all the state it relies on.
     */
    private fun bindData(binding: DranoDorBinding, data: RescueFundOutput.Data) {
        binding.tvActivityName.text = data.activity?.name
        // A missing begin or end time is formatted as 0.
        binding.tvPeriod.text =
            "${TimeUtil.format(data.activity?.beginAt?.toLong() ?: 0L)} - ${
                TimeUtil.format(
                    data.activity?.endAt?.toLong() ?: 0L
                )
            }"
        // The countdown only starts when `periodEndTime` is present and the current time lies
        // between `beginAt` and `endAt`, both ends inclusive. For example, with `periodEndTime`
        // equal to now + 90000, the timer gets 90000 ms. Outside that window the value views go
        // back to "--". When `periodEndTime` is null, nothing here changes.
        data.rescueFundActivityInfo?.periodEndTime?.let { periodEndTime ->
            if (System.currentTimeMillis() >= (data.activity?.beginAt?.toLong()
                    ?: 0L) && System.currentTimeMillis() <= (data.activity?.endAt?.toLong() ?: 0L)
            ) {
                // The old timer is cancelled first so that only one countdown updates the views.
                hmsTimer?.cancel()
                hmsTimer = null
                val timeSpan =
                    periodEndTime.toLong() - System.currentTimeMillis()
                hmsTimer = HmsCountDownTimer(binding, this, timeSpan).start()
            } else {
                binding.tvNowValue.text = "--"
                binding.tvPreviousValue.text = "--"
                binding.tvNowValueDesc.text = "--"
            }
        }
        // Only the string "1" selects `PERCENTAGE`; any other value, or missing activity info,
        // falls back to `FIXED`.
        val rescueAmountType =
            data.rescueFundActivityInfo?.let { if (it.rescueAmountType == "1") TableType.PERCENTAGE else TableType.FIXED } ?: TableType.FIXED
        when (rescueAmountType) {
            // The percentage table uses three columns: 134 + 75 dp plus the limit column, whose
            // value is formatted with 0 as its first argument and no grouping. The fixed table
            // uses two 167 dp columns and hides the limit column.
            TableType.PERCENTAGE -> {
                binding.tvTableLeft.setWidth(134.dp)
                binding.tvTableRight.apply {
                    setWidth(75.dp)
                    text = getString(StringRes.table_title_relief_fund)
                }
                binding.vBorderDranoDor.visibility = View.VISIBLE
                binding.tvTableTitleDranoDorLimit.apply {
                    visibility = View.VISIBLE
                    text = getString(StringRes.table_title_relief_fund_limit)
                }
                binding.tvDranoDorLimit.apply {
                    visibility = View.VISIBLE
                    text = (data.rescueFundActivityInfo?.rescueAmountLimit ?: "0").formatAmount(
                        0,
                        false
                    )
                }
            }

            TableType.FIXED -> {
                binding.tvTableLeft.setWidth(167.dp)
                binding.tvTableRight.apply {
                    setWidth(167.dp)
                    text = getString(StringRes.table_title_relief_fund)
                }
                binding.vBorderDranoDor.visibility = View.GONE
                binding.tvTableTitleDranoDorLimit.visibility = View.GONE
                binding.tvDranoDorLimit.visibility = View.GONE
            }
        }
        // The adapter receives the chosen table type along with the levels, and null settings
        // become an empty list.
        stateModel.setLevels(
            rescueAmountType,
            data.rescueFundActivityInfo?.levelSettings ?: emptyList()
        )
        // A period counts as pending when its end time is later than the next period's start; a
        // missing value counts as 0. For example, end 2000 and next start 1000 give true.
        val nowRescue = (data.rescueFundActivityInfo?.periodEndTime?.toLong()
            ?: 0L) > (data.rescueFundActivityInfo?.nextPeriodStartTime?.toLong() ?: 0L)

        // With no draw record the button is always disabled; `nowRescue` only picks between the
        // pending and unavailable look.
        if (data.drawStatusVOS.isEmpty()) {
            binding.tvNowNegativeProfitAmount.setTextColor(binding.root.context.getColor(ColorRes.negative_profit_empty))
            binding.tvNowNegativeProfitAmount.text = getString(StringRes.negative_profit_empty)
            binding.tvPreviousNegativeProfitAmount.text = "0"
            binding.tvAction.apply {
                isEnabled = false
                if (nowRescue) {
                    setBackgroundResource(DrawableRes.bg_action_pending)
                    setTextColor(context.getColor(ColorRes.action_text_inactive))
                    alpha = 1.0f
                    text = getString(StringRes.action_pending)
                } else {
                    setBackgroundResource(DrawableRes.bg_action_inactive)
                    setTextColor(context.getColor(ColorRes.action_text_inactive))
                    alpha = 1.0f
                    text = getString(StringRes.action_unavailable)
                }
            }
        } else {
            binding.tvNowNegativeProfitAmount.setTextColor(binding.root.context.getColor(ColorRes.negative_profit))
            // Only the first draw record is read. `substring(1)` drops the first character of
            // `netAmount`, so "-120" becomes "120" before formatting.
            binding.tvNowNegativeProfitAmount.text = (data.drawStatusVOS[0].netAmount?.substring(1) ?: "0")
                .formatAmount(grouping = false)
            // The rescue amount is formatted with 3 as its first argument and no grouping; a
            // missing amount shows as "0".
            binding.tvPreviousNegativeProfitAmount.text = (data.drawStatusVOS[0].rescueAmount ?: "0").formatAmount(3, false)
            binding.tvAction.apply {
                // A pending period overrides the record status, so the claim button stays disabled
                // even when the status is 1.
                if (nowRescue) {
                    isEnabled = false
                    setBackgroundResource(DrawableRes.bg_action_pending)
                    setTextColor(context.getColor(ColorRes.action_text_inactive))
                    alpha = 1.0f
                    text = getString(StringRes.action_pending)
                } else {
                    // Status 1 enables claiming, 2 shows a disabled, half-transparent "claimed"
                    // button, and 3 shows it as unavailable. For any other status the button keeps
                    // whatever state the previous bind left.
                    when (data.drawStatusVOS[0].status) {
                        1 -> {
                            isEnabled = true
                            setBackgroundResource(DrawableRes.bg_action_active)
                            setTextColor(context.getColor(ColorRes.action_text_active))
                            alpha = 1.0f
                            text = getString(StringRes.action_claim)
                        }

                        2 -> {
                            isEnabled = false
                            setBackgroundResource(DrawableRes.bg_action_active)
                            setTextColor(context.getColor(ColorRes.action_text_active))
                            alpha = 0.5f
                            text = getString(StringRes.action_claimed)
                        }

                        3 -> {
                            isEnabled = false
                            setBackgroundResource(DrawableRes.bg_action_inactive)
                            setTextColor(context.getColor(ColorRes.action_text_inactive))
                            alpha = 1.0f
                            text = getString(StringRes.action_unavailable)
                        }
                    }
                }
            }
        }
        // Hides the info body when the description is null or empty.
        if (data.activity?.activityDesc.isNullOrEmpty()) {
            setInfoVisible(binding, false)
        } else {
            setInfoVisible(binding, true)
        }
        // Turns literal backslash-n sequences from the text into real line breaks.
        binding.tvInfoContent.text = data.activity?.activityDesc?.replace("\\n", "\n")
    }

    /**
     * Only the hide branch changes constraints: it pins `vInfoBottom` straight under `vInfoTop` so
     * the frame closes the gap left by the hidden middle.
     */
    private fun setInfoVisible(binding: DranoDorBinding, isVisible: Boolean) {
        binding.vInfoMiddle.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.tvInfoContent.visibility = if (isVisible) View.VISIBLE else View.GONE

        if (!isVisible) {
            ConstraintSet().apply {
                clone(binding.clRoot)
                connect(binding.vInfoBottom.id, ConstraintSet.TOP, binding.vInfoTop.id, ConstraintSet.BOTTOM)
                applyTo(binding.clRoot)
            }
        }
    }

    /**
     * Cancelling both timers before `super.onDestroy` stops further ticks from writing to the
     * views of a destroyed activity.
     */
    override fun onDestroy() {
        refreshTimer?.cancel()
        refreshTimer = null
        hmsTimer?.cancel()
        hmsTimer = null
        super.onDestroy()
    }
}

// Converts dp to whole pixels; positive values below one pixel become one pixel.
private val Number.dp: Int
    get() {
        // For example, at density 2.75, 16 gives 44 px, and at density 3, -13 gives -39, since
        // negatives are kept. At density 1, 0.3 becomes 1.
        val px = DensityUtils.getDensity() * toFloat()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }
