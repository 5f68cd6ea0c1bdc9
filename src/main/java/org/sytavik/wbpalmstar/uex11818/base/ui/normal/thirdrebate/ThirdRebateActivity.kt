/*
 * Drives a rebate screen whose lower panel switches between a claim summary, a trial count-down
 * and a record list. onCreate styles every view in code with density-scaled sizes and remotely
 * loaded images, registers the click listeners, then subscribes to three view-model result
 * streams: the claimed rebate, the rebate list and the claim. Each result handler rewrites
 * displayState and calls updateCountDownUI, which sets the visibility of rvRecord, vInfoContainer
 * and clCountDown and the submit label. A CountDownTimer is handed to clCountDown through setTimer
 * and taken back through removeTimer when a claimed amount arrives or in onDestroy.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.thirdrebate

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.CountDownTimer
import android.util.TypedValue
import app.base.BaseActivity
import com.fuzh.vnsx3.vnsxv3.databinding.ActivityThirdRebateBinding
import delegate.viewBinding
import delegate.getValue
import ext.loadImage
import ext.setMargins
import ext.setSize
import ext.updateMargins
import ext.updateSize
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import rebate.RebateAdapter
import rebate.ThirdRebateViewModel
import res.StringResources
import hx.BindingMode
import app.account.AppViewModelFactory
import android.view.View
import android.view.ViewTreeObserver
import app.common.formatMoney
import app.common.toLogin as goLogin
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import delegate.appViewModels
import fx.handleApiResultWithSource
import android.os.Bundle

class ThirdRebateActivity : BaseActivity() {


    /**
     * Names the lower panel's mode and also routes submit taps: in EXPAND a tap claims the rebate,
     * while in CONTRACT and COUNT_DOWN it requests the rebate list instead.
     */
    enum class RebateInfoUI {
        CONTRACT,
        EXPAND,
        COUNT_DOWN
    }

    var countDownTimer: CountDownTimer? = null
    /**
     * Inflated through the viewBinding delegate; onCreate passes binding.root to setContentView
     * before any view is styled, listened to or written by a result handler.
     */
    val binding: ActivityThirdRebateBinding by viewBinding(BindingMode.INFLATE)
    /**
     * Supplies the three result streams observed in onCreate and the request methods that feed
     * them: getClaimedRebate, getRebateList and claimRebate.
     */
    val viewModel: ThirdRebateViewModel by appViewModels(AppViewModelFactory.getInstance())
    /**
     * One adapter instance, attached to rvRecord in applyLayout and refilled by loadRebateList, so
     * new rows replace old ones without creating another adapter.
     */
    val rebateAdapter = RebateAdapter()
    /**
     * Starts as CONTRACT. loadClaimedRebate sets COUNT_DOWN, loadRebateList sets EXPAND and the
     * claim dialog's confirm sets CONTRACT, and each is followed by updateCountDownUI.
     */
    var displayState = RebateInfoUI.CONTRACT

    // Scales a dp value by the screen density; integer sizes between 0 and 1 px become 1 px.
    private inline fun <reified T : Number> Number.dp(): T {
        // Example at density 2.75: 12 dp gives 33f here and Int rounds it to 33, while 0.3 dp at
        // density 2 gives 0.6 and is raised to 1. Negative input skips the floor, so -9 dp at
        // density 3 stays -27.
        val size = toFloat() * DensityUtils.density()
        // T is reified, so its class can be checked at run time. Float and Double return the
        // scaled value unrounded and without the 1 px floor, and any other type, such as Short,
        // throws IllegalStateException.
        return when (T::class) {
            Float::class -> size as T
            Double::class -> size.toDouble() as T
            Int::class -> (if (size > 0f && size < 1f) 1f else size).roundToInt() as T
            Long::class -> (if (size > 0f && size < 1f) 1f else size).roundToLong() as T
            else -> throw IllegalStateException("Type not supported")
        }
    }

    /**
     * Sets sizes, margins, text styles and images in code, so it must run after setContentView and
     * before listeners or result handlers touch the views. Each image is fetched by name through
     * OnlineResourceManager.staticThirdRebate and loaded with loadImage.
     */
    private fun applyLayout() = with(binding) {
        vTopBar.updateSize(height = 100.dp<Int>())
        vTopBar.setBackgroundColor(Color.parseColor("#3589FF"))
        ivBack.setSize(28.dp<Int>(), 28.dp<Int>())
        ivBack.updateMargins(left = 14.dp<Int>(), bottom = 12.dp<Int>())
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        ivBg.loadImage(OnlineResourceManager.staticThirdRebate("background"))
        ivRebateValueContainer.updateSize(height = 348.dp<Int>())
        ivRebateValueContainer.loadImage(OnlineResourceManager.staticThirdRebate("rebate_value_container"))
        ivRebateInfoBg.updateSize(height = 152.dp<Int>())
        ivRebateInfoBg.updateMargins(left = 16.dp<Int>(), right = 16.dp<Int>(), top = 277.dp<Int>())
        ivRebateInfoBg.loadImage(OnlineResourceManager.staticThirdRebate("rebate_info_no_data_background"))
        ivTitleBg.setSize(230.dp<Int>(), 36.dp<Int>())
        ivTitleBg.loadImage(OnlineResourceManager.staticThirdRebate("title_background"))
        ivSubmit.updateMargins(top = 64.dp<Int>())
        ivSubmit.setSize(262.dp<Int>(), 72.dp<Int>())
        ivSubmit.loadImage(OnlineResourceManager.staticThirdRebate("submit_btn"))
        ivRuleBg.updateSize(height = 240.dp<Int>())
        ivRuleBg.setMargins(
            left = 16.dp<Int>(),
            right = 16.dp<Int>(),
            top = 12.dp<Int>(),
            bottom = 45.dp<Int>()
        )
        ivRuleBg.loadImage(OnlineResourceManager.staticThirdRebate("rule_description_background"))
        ivRuleTitleBg.setSize(230.dp<Int>(), 36.dp<Int>())
        ivRuleTitleBg.loadImage(OnlineResourceManager.staticThirdRebate("title_background"))
        ivDecor.setSize(64.dp<Int>(), 64.dp<Int>())
        // The negative top margin pulls the decoration upward. dp<Int> keeps the sign, giving -27
        // px at density 3, because the 1 px floor applies only between 0 and 1.
        ivDecor.updateMargins(top = (-9).dp<Int>(), left = 40.dp<Int>())
        vInfoContainer.updateMargins(left = 16.dp<Int>(), right = 16.dp<Int>(), top = 48.dp<Int>())
        vInfoContainer.updateSize(height = 176.dp<Int>())
        // Rounded 12 dp rectangle with a semi-transparent white fill, drawn behind the info panel.
        vInfoContainer.background = GradientDrawable().apply {
            setShape(GradientDrawable.RECTANGLE)
            setCornerRadius(12.dp<Float>())
            setColor(Color.parseColor("#CCFFFFFF"))
        }

        // The four rule rows share one style: a dot and a text, both 12 dp grey with 8 dp margins.
        // Each text takes its own string resource.
        tvRule1Dot.updateMargins(left = 8.dp<Int>())
        tvRule1Dot.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvRule1Dot.setTextColor(Color.parseColor("#666666"))
        tvRule2Dot.updateMargins(left = 8.dp<Int>())
        tvRule2Dot.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvRule2Dot.setTextColor(Color.parseColor("#666666"))
        tvRule3Dot.updateMargins(left = 8.dp<Int>())
        tvRule3Dot.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvRule3Dot.setTextColor(Color.parseColor("#666666"))
        tvRule4Dot.updateMargins(left = 8.dp<Int>())
        tvRule4Dot.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvRule4Dot.setTextColor(Color.parseColor("#666666"))

        tvRule1.updateMargins(left = 8.dp<Int>(), right = 8.dp<Int>())
        tvRule1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvRule1.setTextColor(Color.parseColor("#666666"))
        tvRule1.text = getString(StringResources.third_rebate_rule_1)
        tvRule2.updateMargins(left = 8.dp<Int>(), right = 8.dp<Int>())
        tvRule2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvRule2.setTextColor(Color.parseColor("#666666"))
        tvRule2.text = getString(StringResources.third_rebate_rule_2)
        tvRule3.updateMargins(left = 8.dp<Int>(), right = 8.dp<Int>())
        tvRule3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvRule3.setTextColor(Color.parseColor("#666666"))
        tvRule3.text = getString(StringResources.third_rebate_rule_3)
        tvRule4.updateMargins(left = 8.dp<Int>(), right = 8.dp<Int>())
        tvRule4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvRule4.setTextColor(Color.parseColor("#666666"))
        tvRule4.text = getString(StringResources.third_rebate_rule_4)

        tvRuleTitle.text = getString(StringResources.third_rebate_rule_title)
        tvRuleTitle.setTextColor(Color.parseColor("#573477"))
        tvRuleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        // Numeric weights need the Typeface.create overload that takes an int weight, which exists
        // from API 28 (P). Older devices fall back to the BOLD or NORMAL style, so weights 700 and
        // 900 both render as plain bold there.
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.P) {
            tvRuleTitle.typeface = Typeface.create(tvRuleTitle.typeface, 700, false)
        } else {
            tvRuleTitle.setTypeface(tvRuleTitle.typeface, Typeface.BOLD)
        }
        tvInfoTitle.text = getString(StringResources.third_rebate_info_title)
        tvInfoTitle.setTextColor(Color.parseColor("#573477"))
        tvInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        if (sdkInt >= Build.VERSION_CODES.P) {
            tvInfoTitle.typeface = Typeface.create(tvInfoTitle.typeface, 700, false)
        } else {
            tvInfoTitle.setTypeface(tvInfoTitle.typeface, Typeface.BOLD)
        }
        tvSubmit.text = getString(StringResources.third_rebate_submit)
        tvSubmit.setTextColor(Color.parseColor("#FFFFFF"))
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.dp<Float>())
        if (sdkInt >= Build.VERSION_CODES.P) {
            tvSubmit.typeface = Typeface.create(tvSubmit.typeface, 900, false)
        } else {
            tvSubmit.setTypeface(tvSubmit.typeface, Typeface.BOLD)
        }

        ivExpand.loadImage(OnlineResourceManager.staticThirdRebate("ic_rebate_expand"))
        ivExpand.setSize(16.dp<Int>(), 16.dp<Int>())
        ivExpand.updateMargins(left = 8.dp<Int>())
        ivArrowDown.setSize(48.dp<Int>(), 48.dp<Int>())
        ivRebateTitle.updateSize(height = 96.dp<Int>())
        // Maps the app language to the suffix in the image name. For example "vi" loads
        // rebate_title_vn, and any value not listed falls back to en.
        val langSuffix = when (AppConfigManager.xLang) {
            "tl" -> "tl"
            "vi" -> "vn"
            "zh" -> "cn"
            else -> "en"
        }
        ivRebateTitle.loadImage(OnlineResourceManager.staticThirdRebate("rebate_title_$langSuffix"))
        ivTitleLine.setSize(198.dp<Int>(), 17.dp<Int>())
        ivTitleLine.updateMargins(top = 117.dp<Int>())

        tvHint.text = getString(StringResources.third_rebate_hint)
        tvHint.setTextColor(Color.parseColor("#7681F8"))
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.dp<Float>())
        if (sdkInt >= Build.VERSION_CODES.P) {
            // tvHint and tvRebateValue start from DensityUtils.typeface() instead of their current
            // typeface, then apply the weight.
            tvHint.typeface = Typeface.create(DensityUtils.typeface(), 700, false)
        } else {
            tvHint.setTypeface(DensityUtils.typeface(), Typeface.BOLD)
        }
        tvValueStart.setSize(24.dp<Int>(), 24.dp<Int>())
        tvValueStart.updateMargins(right = 3.dp<Int>(), top = 110.dp<Int>())
        tvValueEnd.setSize(24.dp<Int>(), 24.dp<Int>())
        tvValueEnd.updateMargins(left = 3.dp<Int>(), top = 110.dp<Int>())
        tvRebateValue.updateMargins(top = 12.dp<Int>())
        tvRebateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.dp<Float>())
        if (sdkInt >= Build.VERSION_CODES.P) {
            tvRebateValue.typeface = Typeface.create(DensityUtils.typeface(), 700, false)
        } else {
            tvRebateValue.setTypeface(DensityUtils.typeface(), Typeface.BOLD)
        }

        cvRecord.updateMargins(top = 12.dp<Int>(), left = 16.dp<Int>(), right = 16.dp<Int>())
        cvRecord.radius = 8.dp<Float>()
        rvRecord.adapter = rebateAdapter
        rvRecord.addItemDecoration(ThirdRebateItemDecoration())
        // With no item animator, list refreshes from setData appear without RecyclerView's default
        // change animations.
        rvRecord.itemAnimator = null

        // Count-down digits: two gradient boxes separated by two dots.
        clCountDown.updateMargins(top = 12.dp<Int>())
        vMinuteBg.setSize(28.dp<Int>(), 28.dp<Int>())
        // One top-left to bottom-right orientation is shared by the minute and second boxes, so
        // both gradients match.
        val orientation = GradientDrawable.Orientation.TL_BR
        vMinuteBg.background = GradientDrawable().apply {
            setOrientation(orientation)
            setCornerRadius(3.dp<Float>())
            setColors(intArrayOf(Color.parseColor("#A16EFB"), Color.parseColor("#FF5ECB")))
        }
        vSecondBg.setSize(28.dp<Int>(), 28.dp<Int>())
        vSecondBg.updateMargins(left = 6.dp<Int>())
        vSecondBg.background = GradientDrawable().apply {
            setOrientation(orientation)
            setCornerRadius(3.dp<Float>())
            setColors(intArrayOf(Color.parseColor("#A16EFB"), Color.parseColor("#FF5ECB")))
        }
        tvMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17.dp<Float>())
        tvMinute.setTextColor(Color.WHITE)
        if (sdkInt >= Build.VERSION_CODES.P) {
            tvMinute.typeface = Typeface.create(tvMinute.typeface, 700, false)
        } else {
            tvMinute.setTypeface(tvMinute.typeface, Typeface.BOLD)
        }
        tvSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17.dp<Float>())
        tvSecond.setTextColor(Color.WHITE)
        if (sdkInt >= Build.VERSION_CODES.P) {
            tvSecond.typeface = Typeface.create(tvSecond.typeface, 700, false)
        } else {
            tvSecond.setTypeface(tvSecond.typeface, Typeface.BOLD)
        }
        // The two 2 dp oval dots form the separator between minutes and seconds. One is offset 10
        // dp from the top and the other 10 dp from the bottom.
        vDotTop.setSize(2.dp<Int>(), 2.dp<Int>())
        vDotTop.updateMargins(left = 6.dp<Int>(), top = 10.dp<Int>())
        vDotTop.background = GradientDrawable().apply {
            setShape(GradientDrawable.OVAL)
            setColor(Color.parseColor("#DE3D96"))
        }
        vDotBottom.setSize(2.dp<Int>(), 2.dp<Int>())
        vDotBottom.updateMargins(bottom = 10.dp<Int>())
        vDotBottom.background = GradientDrawable().apply {
            setShape(GradientDrawable.OVAL)
            setColor(Color.parseColor("#DE3D96"))
        }

        ivNoData.setSize(190.dp<Int>(), 101.dp<Int>())
        ivNoData.updateMargins(top = 19.dp<Int>())
        ivNoData.loadImage(OnlineResourceManager.staticThirdRebate("no_data"))
        tvNoData.updateSize(width = 214.dp<Int>())
        tvNoData.updateMargins(top = 90.dp<Int>())
        tvNoData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dp<Float>())
        tvNoData.setTextColor(Color.parseColor("#666666"))
        if (sdkInt >= Build.VERSION_CODES.P) {
            // Weight 400, with NORMAL as the fallback before P, keeps tvNoData at regular weight.
            tvNoData.typeface = Typeface.create(tvNoData.typeface, 400, false)
        } else {
            tvNoData.setTypeface(tvNoData.typeface, Typeface.NORMAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // applyLayout has to come before bindListeners and the three result subscriptions, because
        // all of them write to the styled views.
        applyLayout()
        bindListeners()
        loadClaimedRebate()
        loadRebateList()
        claimRebate()
        // The results keep no value: the first load is sent once the collectors above listen.
        lifecycleScope.launchWhenStarted { viewModel.getClaimedRebate() }
        // Applies the initial CONTRACT state right away. Later results may replace it with
        // COUNT_DOWN or EXPAND.
        updateCountDownUI()
    }

    override fun onDestroy() {
        // Detaches the count-down timer from clCountDown before the activity is torn down.
        hideCountDownTV()
        super.onDestroy()
    }


    override fun setupStatusBar() {
        // Lays content out behind the status bar and makes the bar transparent, so the top bar and
        // background draw underneath it.
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        this.window.statusBarColor = Color.TRANSPARENT
    }

    private fun bindListeners() {
        binding.ivBack.setOnClickListener { finish() }

        // Guests are sent to login first. For a logged-in user the result depends on displayState:
        // EXPAND claims, and any other state fetches the rebate list. A non-empty list switches to
        // EXPAND, so the next tap claims.
        binding.tvSubmit.setOnClickListener {
            if (LoginManager.isUserLogin()) {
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
                // Unregisters itself inside its first callback, so it runs at most once per
                // activity.
                binding.contentLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Observes the claimed-rebate stream. A non-null claimed amount is shown formatted with the
     * currency sign. A null amount, a null payload or an Error shows the placeholder. Loading and
     * any other result fall to the empty branch, so no loading dialog appears for this request.
     */
    fun loadClaimedRebate() {

        viewModel.claimedRebateResult().handleApiResultWithSource(this) { apiResult ->
            when (apiResult) {
                is RepoApiResult.Success -> {
                    val claimed = apiResult.data?.t
                    if (claimed != null) {
                        binding.tvRebateValue.apply {
                            if (claimed.claimedRebate != null) {
                                // Restores the 28 dp size and orange colour, because
                                // showPlaceholder may have left the view at 20 dp grey.
                                setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * DensityUtils.getDensity())
                                setTextColor(Color.parseColor("#FF8025"))
                                hideCountDownTV()
                                text =
                                    "${AppConfigManager.currencySign} ${claimed.claimedRebate.formatMoney()}"
                            } else {
                                showPlaceholder()
                            }
                        }

                        // Checked separately from claimedRebate. A response that carries both
                        // fields shows the amount and then starts a fresh count-down, since
                        // hideCountDownTV has already run.
                        claimed.trialRemainingTime?.let {
                            displayState = RebateInfoUI.COUNT_DOWN
                            updateCountDownUI()
                            // The seconds are converted to Long before multiplying, so counts
                            // above about 2,147,483 seconds don't overflow an Int of milliseconds.
                            // Ticks come every 1000 ms, and the timer is started before
                            // clCountDown receives it.
                            startCountDown(object : CountDownTimer(it.toLong() * 1000L, 1000L) {
                                override fun onTick(millisUntilFinished: Long) {
                                    // Example: 125000 ms left gives 125 s, shown as 02 and 05.
                                    // %02d pads to two digits but does not cap them, so 6000 s
                                    // shows 100 minutes.
                                    val seconds = millisUntilFinished / 1000
                                    binding.tvMinute.text = String.format("%02d", seconds / 60)
                                    binding.tvSecond.text = String.format("%02d", seconds % 60)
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

    /**
     * Shared fallback for a missing amount, a null payload and an error. It uses a smaller 20 dp
     * grey text, and loadClaimedRebate restores 28 dp when an amount arrives.
     */
    fun showPlaceholder() {
        binding.tvRebateValue.apply {
            text = getString(StringResources.no_claimed_rebate)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * DensityUtils.getDensity())
            setTextColor(Color.parseColor("#B6B0CC"))
        }
    }

    /**
     * Observes the rebate-list stream and shows the loading dialog on Loading, hiding it again on
     * Success or Error.
     */
    fun loadRebateList() {
        viewModel.rebateListResult().handleApiResultWithSource(this) { apiResult ->
            when (apiResult) {
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    // Only a non-empty row list switches to EXPAND. Null or empty rows only hide
                    // rvRecord and leave displayState unchanged, so the submit button keeps
                    // requesting the list.
                    apiResult.data?.rows?.let { rows ->
                        if (rows.isNotEmpty()) {
                            rebateAdapter.setData(rows)
                            displayState = RebateInfoUI.EXPAND
                            // 12dp in px; a value between 0 and 1 counts as 1px
                            val topPaddingPx = 12 * DensityUtils.getDensity()
                            binding.vInfoContainer.updatePadding(
                                top = (if (topPaddingPx > 0f && topPaddingPx < 1f) 1f else topPaddingPx).roundToInt()
                            )
                            // In EXPAND this shows rvRecord and hides both vInfoContainer and the
                            // count-down.
                            updateCountDownUI()
                        } else {
                            showEmptyRebate()
                        }
                    } ?: run {
                        showEmptyRebate()
                    }
                }

                is RepoApiResult.Error -> {
                    loadingDialog.setShowing(false)
                    showError(apiResult.error)
                }

                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
            }
        }
    }

    /**
     * Observes the claim result. When data.t is present, ClaimDialog opens with it, and its
     * confirm reloads the claimed rebate and returns the panel to CONTRACT. A success without t
     * passes data.message to showError, and that message may be null.
     */
    fun claimRebate() {
        viewModel.claimRebateResult().handleApiResultWithSource(this) { apiResult ->
            when (apiResult) {
                is RepoApiResult.Success -> {
                    loadingDialog.setShowing(false)
                    apiResult.data?.t?.run {
                        // newInstance is called for every successful claim, and the dialog is
                        // shown on supportFragmentManager with a null tag.
                        ClaimDialog.newInstance(this).apply {
                            setOnConfirm {
                                viewModel.getClaimedRebate()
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
                    showError(apiResult.error)
                }

                is RepoApiResult.Loading -> {
                    loadingDialog.setShowing(true)
                }
            }
        }
    }

    /**
     * Turns on uniform auto-sizing only when the shown text is longer than 16 characters; shorter
     * text keeps its fixed size.
     */
    fun autoSizeRebateText() {
        val text = binding.tvRebateValue.text
        if (text.length > 16) {
            // dp values in px; a value between 0 and 1 counts as 1px
            val minSizePx = 1 * DensityUtils.getDensity()
            val minSize = (if (minSizePx > 0f && minSizePx < 1f) 1f else minSizePx).roundToInt()
            val maxSizePx = 20 * DensityUtils.getDensity()
            val maxSize = (if (maxSizePx > 0f && maxSizePx < 1f) 1f else maxSizePx).roundToInt()
            val stepSizePx = 1 * DensityUtils.getDensity()
            val stepSize = (if (stepSizePx > 0f && stepSizePx < 1f) 1f else stepSizePx).roundToInt()
            binding.tvRebateValue.setAutoSizeTextTypeUniformWithConfiguration(
                minSize,
                maxSize,
                stepSize,
                TypedValue.COMPLEX_UNIT_PX
            )
        }
    }

    /**
     * Example: COUNT_DOWN shows vInfoContainer and clCountDown and labels tvSubmit with
     * lbl_view_all. CONTRACT hides the count-down and uses une_third_claimed. EXPAND shows only
     * rvRecord and leaves tvSubmit's text as it was.
     */
    private fun updateCountDownUI() {
        when (displayState) {
            RebateInfoUI.EXPAND -> {
                binding.rvRecord.visibility = View.VISIBLE
                binding.vInfoContainer.visibility = View.GONE
                binding.clCountDown.visibility = View.GONE
            }

            else -> {
                binding.rvRecord.visibility = View.GONE
                binding.vInfoContainer.visibility = View.VISIBLE

                if (displayState == RebateInfoUI.CONTRACT) {
                    binding.clCountDown.visibility = View.GONE
                    binding.tvSubmit.setText(StringResources.une_third_claimed)

                } else {
                    binding.clCountDown.visibility = View.VISIBLE
                    binding.tvSubmit.setText(StringResources.lbl_view_all)
                }
            }
        }
    }

    /**
     * Only hides the list. displayState, vInfoContainer and the submit text stay as they are.
     */
    private fun showEmptyRebate() {
        binding.rvRecord.visibility = View.GONE
    }

    private fun startCountDown(timer: CountDownTimer) {
        // clCountDown keeps the started timer until hideCountDownTV takes it back through
        // removeTimer.
        binding.clCountDown.setTimer(timer)
    }

    private fun hideCountDownTV() {
        binding.clCountDown.removeTimer()
    }
}
