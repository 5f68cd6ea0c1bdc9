/*
 * Shows a Yuebao summary panel with earnings, principal and daily rate, and lets the user claim
 * earnings, deposit or withdraw. setupView sizes and themes the views, wires the four click
 * handlers, starts collectors on five YuebaoViewModel flows, then shows labels and zero
 * placeholders. The info collector keeps the latest YuebaoDepositInfoData.Data in depositData, and
 * the click handlers check it before opening a dialog. Each successful deposit, transfer-out or
 * claim result calls getMoney, whose result rewrites the principal text. Loading state and error
 * messages go through the activity-scoped MainViewModel.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.yuebao

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import hx.BaseBindingFragment
import com.google.android.material.shape.ShapeAppearanceModel
import app.common.ToastUtils
import app.common.formatMoney
import app.common.trackClick as singleClick
import common.toDoubleValueSafe
import com.fuzh.vnsx3.vnsxv3.databinding.FragmentYuebaoTopInfoBinding
import delegate.LazyProperty
import delegate.getValue
import dialog.YuebaoReceiveDialog
import display.density
import ext.setSkinBackground as bindBackground
import ext.setImageByName
import extensions.setTextColorByName
import ext.collectWithLifecycle as collectState
import ext.setSize
import ext.setMargins as setAllMargins
import ext.setHeight
import ext.setMargins
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositInfoData
import res.R
import app.appearance.ThemeManager
import app.account.AppViewModelFactory
import viewmodel.MainViewModel
import app.account.YuebaoViewModel

class YuebaoTopInfoFragment : BaseBindingFragment<FragmentYuebaoTopInfoBinding>() {
    /**
     * Both view models come from ViewModelProvider on requireActivity(), so any fragment in the
     * same activity that uses this factory and class gets the same instance and sees the same
     * flows. The factory is fetched when the fragment is built, while the provider lookup sits
     * inside the LazyProperty block.
     */
    private val mainViewModel: MainViewModel by AppViewModelFactory.getInstance().let { factory ->
        LazyProperty { ViewModelProvider(requireActivity(), factory)[MainViewModel::class.java] }
    }
    private val yuebaoViewModel: YuebaoViewModel by AppViewModelFactory.getInstance().let { factory ->
        LazyProperty { ViewModelProvider(requireActivity(), factory)[YuebaoViewModel::class.java] }
    }

    /**
     * Inflated with a null parent and attachToParent false, so the layout gets no parent
     * LayoutParams at inflation time.
     */
    override val binding: FragmentYuebaoTopInfoBinding by LazyProperty {
        FragmentYuebaoTopInfoBinding.inflate(layoutInflater, null, false)
    }

    /**
     * Held so onDestroyView can cancel a running countdown. It is replaced each time the receive
     * button starts a new one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Stays null until the first successful info result. The click handlers read it, so before
     * that every money check sees 0.0 and shows an error toast.
     */
    private var depositData: YuebaoDepositInfoData.Data? = null

    /**
     * Sizes and theme are applied before listeners and collectors are attached. The labels and
     * zero placeholders are set last and stay until the info result rewrites the amounts.
     */
    override fun FragmentYuebaoTopInfoBinding.setupView() {
        applyLayoutSizes()
        applyTheme()

        tvReceive.setOnClickListener { onReceiveClick(it) }
        btnReceive.setOnClickListener { onUnclaimedClick(it) }
        btnDeposit.setOnClickListener { onDepositClick(it) }
        btnWithdraw.setOnClickListener { onWithdrawClick(it) }

        observeMoneyData()
        observeDepositInfo()
        observeDepositResult()
        observeTransferResult()
        observeWithdrawResult()

        setLabels()
        resetAmountViews()
    }

    /**
     * Cancelling here stops onTick and onFinish from writing to tvReceive after its view is torn
     * down, and nulling the field drops the timer object.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Every size goes through the private dp helper, so each number is a design unit scaled by
     * screen density. Text sizes use COMPLEX_UNIT_PX, so the user's font-scale setting does not
     * change them.
     */
    private fun FragmentYuebaoTopInfoBinding.applyLayoutSizes() {
        clTopLayout.setMargins(start = 16.dp<Int>(), end = 16.dp<Int>())
        ivEarningsIcon.setSize(26.dp<Int>(), 26.dp<Int>())
        ivEarningsIcon.setMargins(start = 16.dp<Int>(), top = 16.dp<Int>())
        tvEarningsLabel.setMargins(start = 6.dp<Int>())
        // At density 3.0, 12.dp<Float>() is 36f, so the label is 36 raw pixels tall whatever the
        // system font scale is.
        tvEarningsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvEarningsAmount.setMargins(start = 16.dp<Int>())
        tvEarningsAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.dp<Float>())
        tvEarningsAmount.setAutoSizeTextTypeUniformWithConfiguration(
            8.dp<Int>(), 26.dp<Int>(), 1.dp<Int>(), TypedValue.COMPLEX_UNIT_PX
        )
        tvEarningsAmount.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)

        tvReceive.setSize(24.dp<Int>(), 24.dp<Int>())
        tvReceive.setMargins(start = 6.dp<Int>(), end = 16.dp<Int>())
        tvReceive.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        // Rounds all four corners of the receive background to 6 design units; the 0 passed first
        // is the corner family.
        ivReceiveBg.shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCorners(0, 6.dp<Float>())
            .build()

        btnReceive.height = 36.dp<Int>()
        btnReceive.setMargins(top = 48.dp<Int>(), end = 16.dp<Int>())
        // The 34-unit start padding is much larger than the 10-unit end padding, so the label is
        // pushed toward the end of the button.
        btnReceive.setPadding(34.dp<Int>(), 0, 10.dp<Int>(), 0)
        btnReceive.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        // Text colour depends only on the appearance style: DAY gets one fixed colour and any
        // other style gets the other.
        if (AppearanceStyle.DAY == ThemeManager.appearanceStyle()) {
            btnReceive.setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            btnReceive.setTextColor(Color.parseColor("#8C3C00"))
        }

        ivWithdraw.setSize(20.dp<Int>(), 20.dp<Int>())
        ivWithdraw.setMargins(start = 10.dp<Int>())

        // The negative top margin pulls the card up over the view above it. At density 3.0 it is
        // -24 px, because dp only clamps values between 0 and 1.
        cvBottom.setAllMargins(12.dp<Int>(), (-8).dp<Int>(), 12.dp<Int>(), 12.dp<Int>())
        cvBottom.radius = 8.dp<Float>()

        vDivider.setPadding(16.dp<Int>(), 12.dp<Int>(), 16.dp<Int>(), 16.dp<Int>())

        tvDailyRateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        tvDailyRate.height = 25.dp<Int>()
        tvDailyRate.setPadding(6.dp<Int>(), 0, 6.dp<Int>(), 0)
        tvDailyRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())

        vLine.setHeight(1.dp<Int>())
        vLine.setMargins(top = 12.dp<Int>())

        tvPrincipalLabel.setMargins(top = 16.dp<Int>())
        tvPrincipalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        tvPrincipalAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())

        btnWithdraw.setSize(height = 40.dp<Int>())
        btnWithdraw.setMargins(top = 47.dp<Int>(), end = 10.dp<Int>())
        btnWithdraw.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
        btnDeposit.setSize(height = 40.dp<Int>())
        btnDeposit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp<Float>())
    }

    private fun FragmentYuebaoTopInfoBinding.setLabels() {
        // The currency from AppConfigManager is put in parentheses after the localized label, and
        // the principal label below is built the same way.
        tvEarningsLabel.text = getString(R.string.yuebao_earnings) + "(" + AppConfigManager.getCurrency() + ")"
        tvPrincipalLabel.text = getString(R.string.yuebao_principal) + "(" + AppConfigManager.getCurrency() + ")"
    }

    private fun FragmentYuebaoTopInfoBinding.resetAmountViews() {
        tvEarningsAmount.text = "0"
        tvDailyRate.text = "0.0%"
        tvPrincipalAmount.text = "0"
    }

    /**
     * Sends the money request and locks the button for a ten-second countdown in one tap.
     */
    private fun FragmentYuebaoTopInfoBinding.onReceiveClick(view: View) {
        view.singleClick()
        yuebaoViewModel.getMoney()
        startReceiveCountdown()
    }

    /**
     * Disables taps, shows a white oval behind the digits and counts down. onFinish clears the
     * text and background and makes the view clickable again, so it cannot be tapped while
     * counting.
     */
    private fun FragmentYuebaoTopInfoBinding.startReceiveCountdown() {
        tvReceive.isClickable = false

        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
        tvReceive.background = drawable

        // Lasts 10,000 ms and ticks every 1,000 ms. onTick shows whole seconds by integer
        // division, so 9,400 ms left shows "9".
        countDownTimer = object : CountDownTimer(10_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                tvReceive.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                tvReceive.text = ""
                tvReceive.background = null
                tvReceive.isClickable = true
            }
        }.start()
    }

    /**
     * Has three branches: theme "ph" with DAY appearance, theme "ph" with any other appearance,
     * and every other theme. Only the "ph" branches pass resource names through
     * addAppearanceSuffix; the others use fixed names and colours.
     */
    private fun FragmentYuebaoTopInfoBinding.applyTheme() {
        if (ThemeManager.currentTheme() == "ph") {
            tvEarningsLabel.setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            tvEarningsAmount.setTextColorByName(addAppearanceSuffix("ph_primary_text"))

            ivReceiveBg.bindBackground(addAppearanceSuffix("bg_yuebao_receive"))
            tvDailyRateLabel.setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            tvPrincipalLabel.setTextColorByName(addAppearanceSuffix("ph_primary_text"))
            tvPrincipalAmount.setTextColorByName(addAppearanceSuffix("ph_primary_text"))

            btnWithdraw.bindBackground("ic_yuebao_withdraw_bg_ph")

            // In the non-DAY branch, the top image and bottom card names also go through
            // addSkinColorSuffix, and the rate badge gets a different fill colour.
            if (AppearanceStyle.DAY == ThemeManager.appearanceStyle()) {
                ivTopBg.setImageByName("bg_yuebao_top_info")

                cvBottom.setCardBackgroundColor(Color.WHITE)

                val drawable = GradientDrawable().apply {
                    cornerRadius = 4.dp<Float>()
                    setColor(Color.parseColor("#1AFFA228"))
                }
                tvDailyRate.background = drawable
            } else {
                ivTopBg.setImageByName(
                    addSkinColorSuffix(
                        addAppearanceSuffix(
                            "ic_yuebao_top_info_top_bg"
                        )
                    )
                )
                // In this branch the card gets a named drawable background instead of the solid
                // white colour used in the other two branches.
                cvBottom.bindBackground(
                    addSkinColorSuffix(
                        addAppearanceSuffix("ic_yuebao_top_info_bottom_bg")
                    )
                )

                val drawable = GradientDrawable().apply {
                    cornerRadius = 4.dp<Float>()
                    setColor(Color.parseColor("#4D000000"))
                }
                tvDailyRate.background = drawable
            }
        } else {
            ivTopBg.setImageByName("bg_yuebao_top_info")

            tvEarningsLabel.setTextColor(Color.parseColor("#373D4D"))
            tvEarningsAmount.setTextColor(Color.parseColor("#373D4D"))

            ivReceiveBg.bindBackground("bg_yuebao_receive_day")

            tvDailyRateLabel.setTextColor(Color.parseColor("#373D4D"))
            tvPrincipalLabel.setTextColor(Color.parseColor("#373D4D"))
            tvPrincipalAmount.setTextColor(Color.parseColor("#373D4D"))

            cvBottom.setCardBackgroundColor(Color.WHITE)

            val drawable = GradientDrawable().apply {
                cornerRadius = 4.dp<Float>()
                setColor(Color.parseColor("#1AFFA228"))
            }
            tvDailyRate.background = drawable
        }
    }

    private fun observeDepositInfo() {
        // Loading turns the shared spinner on. Success turns it off, caches the data and writes
        // all three amounts. Error goes to handleError, which shows the message through
        // MainViewModel.
        yuebaoViewModel.info.collectState(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> mainViewModel.setLoading(true)
                is RepoApiResult.Success -> {
                    mainViewModel.setLoading(false)

                    try {
                        // Cached before formatting, so the click checks see the new values even if
                        // a formatting step below throws.
                        depositData = result.data?.t

                        // Both amounts are formatted without digit grouping. Null values are still
                        // passed to formatMoney through the safe calls.
                        binding.tvPrincipalAmount.text = result.data?.t?.depositMoney.formatMoney(grouping = false)
                        binding.tvEarningsAmount.text = result.data?.t?.unclaimedMoney.formatMoney(grouping = false)
                        // When the converted interest rate is null, the badge shows "0.0%".
                        binding.tvDailyRate.text = "${result.data?.t?.interestRate.toDoubleValueSafe() ?: 0.0}%"
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception while writing the amounts turns into an error with a fresh
                        // ErrorOutput, so the spinner is always turned off.
                        handleError(ErrorOutput())
                    }
                }
                is RepoApiResult.Error -> handleError(result.error)
            }
        }
    }

    /**
     * Handles the getMoney result. Only the principal text is updated here, from result.data?.t;
     * earnings and rate keep their last values.
     */
    private fun observeMoneyData() {
        yuebaoViewModel.money.collectState(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> mainViewModel.setLoading(true)
                is RepoApiResult.Success -> {
                    mainViewModel.setLoading(false)

                    try {
                        binding.tvPrincipalAmount.text = result.data?.t.formatMoney(grouping = false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        handleError(ErrorOutput())
                    }
                }
                is RepoApiResult.Error -> handleError(result.error)
            }
        }
    }

    /**
     * Handles deposit (transferIn) results. On success it shows a success toast and calls
     * getMoney, so the principal text refreshes through observeMoneyData. Errors use
     * showErrorToast, not handleError.
     */
    private fun observeDepositResult() {
        yuebaoViewModel.transferIn.collectState(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> mainViewModel.setLoading(true)
                is RepoApiResult.Success -> {
                    mainViewModel.setLoading(false)

                    try {
                        ToastUtils.show(
                            context,
                            getString(R.string.yuebao_deposit_success),
                            R.drawable.ic_toast_success
                        )
                        yuebaoViewModel.getMoney()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showErrorToast(ErrorOutput())
                    }
                }
                is RepoApiResult.Error -> showErrorToast(result.error)
            }
        }
    }

    /**
     * Handles transferOut results the same way as deposit, but with the withdraw-success text.
     */
    private fun observeTransferResult() {
        yuebaoViewModel.transferOut.collectState(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> mainViewModel.setLoading(true)
                is RepoApiResult.Success -> {
                    mainViewModel.setLoading(false)

                    try {
                        ToastUtils.show(
                            context,
                            getString(R.string.yuebao_withdraw_success),
                            R.drawable.ic_toast_success
                        )
                        yuebaoViewModel.getMoney()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showErrorToast(ErrorOutput())
                    }
                }
                is RepoApiResult.Error -> showErrorToast(result.error)
            }
        }
    }

    /**
     * Handles claimed results: on success it shows the withdraw-submit-success toast and refreshes
     * the principal through getMoney.
     */
    private fun observeWithdrawResult() {
        yuebaoViewModel.claimed.collectState(this) { result ->
            when (result) {
                is RepoApiResult.Loading -> mainViewModel.setLoading(true)
                is RepoApiResult.Success -> {
                    mainViewModel.setLoading(false)

                    try {
                        ToastUtils.show(
                            context,
                            getString(R.string.yuebao_withdraw_submit_success),
                            R.drawable.ic_toast_success
                        )
                        yuebaoViewModel.getMoney()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showErrorToast(ErrorOutput())
                    }
                }
                is RepoApiResult.Error -> showErrorToast(result.error)
            }
        }
    }

    /**
     * The checks run in order: the amount threshold first, then the isBlack flag, and only then is
     * YuebaoReceiveDialog shown with the cached data.
     */
    private fun onUnclaimedClick(view: View) {
        view.singleClick()

        // Missing data, a missing field or a string that won't parse all become 0.0 and fail the
        // check below.
        val unclaimedMoney = depositData?.unclaimedMoney?.toDoubleOrNull() ?: 0.0
        // Under theme "vi" any amount below 1 is refused, so 0.5 fails. Under other themes only
        // exactly 0.0 is refused, so 0.5 passes to the next check.
        if (ThemeManager.currentTheme() == "vi") {
            if (unclaimedMoney < 1) {
                ToastUtils.show(
                    context,
                    getString(R.string.yuebao_money_less_than_one_yuan),
                    R.drawable.ic_toast_error
                )

                return
            }
        } else {
            if (unclaimedMoney == 0.0) {
                ToastUtils.show(
                    context,
                    getString(R.string.yuebao_money_less_than_one_yuan),
                    R.drawable.ic_toast_error
                )

                return
            }
        }

        if (depositData?.isBlack == true) {
            ToastUtils.show(context, getString(R.string.yuebao_black_list), R.drawable.ic_toast_error)
        } else {
            YuebaoReceiveDialog(depositData).show(parentFragmentManager, "YuebaoReceiveDialog")
        }
    }

    /**
     * Checks run in order: transferLimit must be non-zero, the user's money must pass the theme
     * threshold, and isBlack must not be true. Only then does the deposit dialog open.
     */
    private fun onDepositClick(view: View) {
        view.singleClick()

        // A transferLimit that is missing, unparseable or zero shows the yuebao_yuebao_unopened
        // toast and stops.
        val transferLimit = depositData?.transferLimit?.toDoubleOrNull() ?: 0.0
        if (transferLimit == 0.0) {
            ToastUtils.show(context, getString(R.string.yuebao_yuebao_unopened), R.drawable.ic_toast_error)
            return
        }

        // This balance comes from UserDataManager rather than depositData. The same thresholds
        // apply: below 1 under "vi", exactly 0.0 otherwise.
        val money = UserDataManager.getMoney()
        if (ThemeManager.currentTheme() == "vi") {
            if (money < 1) {
                ToastUtils.show(
                    context,
                    getString(R.string.yuebao_money_less_than_one_yuan),
                    R.drawable.ic_toast_error
                )
                return
            }
        } else {
            if (money == 0.0) {
                ToastUtils.show(
                    context,
                    getString(R.string.yuebao_money_less_than_one_yuan),
                    R.drawable.ic_toast_error
                )
                return
            }
        }

        if (depositData?.isBlack == true) {
            ToastUtils.show(context, getString(R.string.yuebao_black_list), R.drawable.ic_toast_error)
        } else {
            YueBaoDepositWithdrawDialog(YueBaoDepositWithdrawDialog.TYPE.DEPOSIT, depositData)
                .show(parentFragmentManager, "YuebaoDepositWithdrawDialog")
        }
    }

    /**
     * Withdraw only requires a non-zero deposit and isBlack not being true. Unlike claim and
     * deposit, it has no "vi" threshold.
     */
    private fun onWithdrawClick(view: View) {
        view.singleClick()

        val depositMoney = depositData?.depositMoney?.toDoubleOrNull() ?: 0.0
        if (depositMoney == 0.0) {
            ToastUtils.show(context, getString(R.string.yuebao_money_less_than_one_yuan), R.drawable.ic_toast_error)
            return
        }

        if (depositData?.isBlack == true) {
            ToastUtils.show(context, getString(R.string.yuebao_black_list), R.drawable.ic_toast_error)
            return
        }

        YueBaoDepositWithdrawDialog(YueBaoDepositWithdrawDialog.TYPE.WITHDRAW, depositData)
            .show(parentFragmentManager, "YuebaoDepositWithdrawDialog")
    }

    /**
     * Turns off the spinner and passes the message to MainViewModel, using an empty string when
     * msg is null.
     */
    private fun handleError(it: ErrorOutput) {
        mainViewModel.setLoading(false)
        mainViewModel.showMessage(it.msg ?: "")
    }

    /**
     * Shows the message directly as an error toast. It is used by the three result collectors that
     * already show a toast on success.
     */
    private fun showErrorToast(error: ErrorOutput) {
        mainViewModel.setLoading(false)
        ToastUtils.show(context, error.msg, R.drawable.ic_toast_error)
    }
}

// Scales a design size by the screen density and converts it to the requested number type;
// whole-number results that would fall between 0 and 1 become 1.
private inline fun <reified T : Number> Int.dp(): T {
    // Multiplies the design value by density, so at density 2.75, 16 becomes 44.0f before
    // conversion.
    val value = this * display.density()
    return when (T::class) {
        Float::class -> value as T
        Double::class -> value.toDouble() as T
        // At density 0.75, 1.dp<Int>() is 0.75f, which is raised to 1f and rounds to 1 rather than
        // 1. Negative values and 0 are left as they are, so 0 stays 0. Any other requested type
        // throws IllegalStateException.
        Int::class -> (if (value > 0f && value < 1f) 1f else value).roundToInt() as T
        Long::class -> (if (value > 0f && value < 1f) 1f else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
