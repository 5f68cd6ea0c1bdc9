/*
 * Builds the return-event reward dialog: a background, a title image chosen by language, claim and
 * close buttons, the reward amount with its currency sign, and a line of event time text. bindView
 * picks sizes, margins, colours and font weights for each view from the current theme, converting
 * dp values with the private helpers. After the view is created, click listeners are attached and
 * data from ReturnEventHolder fills the amount and time text. Callers may set closeAction and
 * dismissAction. The close button runs closeAction before dismissing, and onDismiss runs
 * dismissAction however the dialog is dismissed.
 */
package app.levelup

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.appearance.ThemeManager
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import app.common.toAmountText
import delegate.ViewBindingProperty2
import delegate.getValue
import fx.load
import app.ext.setDrawableBounds
import ext.setMargins
import ext.setSize
import logging.AppLogger
import res.FontResources
import res.StringResources
import returnevent.ui.ReturnEventHolder
import display.DensityUtils
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogReturnEventAmountBinding
import app.common.NavigationHelper
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage

class ReturnEventAmountDialog : BaseBindingDialogFragment<DialogReturnEventAmountBinding>() {
    override val binding: DialogReturnEventAmountBinding by ViewBindingProperty2 {
        FragmentBindingFactory.create(this, DialogReturnEventAmountBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * 关闭操作
     */
    var closeAction: () -> Unit = {}

    /**
     * 消失操作
     */
    var dismissAction: () -> Unit = {}

    /**
     * dp 转换为像素，0 到 1 之间的值按 1 像素处理
     */
    private fun dpToPx(value: Float): Int {
        // Zero and negative results pass through unchanged, while positive values under one pixel
        // are raised to 1 so a tiny dimension never rounds to 0; for example, at density 1.0,
        // 0.4dp gives 0.4px, which becomes 1 rather than 0.
        val px = value * DensityUtils.density()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

    /**
     * Double overload with the same clamp-then-round rule, used for fractional dp values such as
     * the 3.2dp star margins.
     */
    private fun dpToPx(value: Double): Int {
        val px = DensityUtils.density() * value
        return (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt()
    }

    /**
     * Neither clamps nor rounds, because it feeds setTextSize with COMPLEX_UNIT_PX, where a
     * fractional pixel size is accepted. That unit also means these text sizes follow screen
     * density only, not the system font-scale setting.
     */
    private fun dpToPxFloat(value: Float): Float = value * DensityUtils.density()

    /**
     * 按主题设置各视图的图片、尺寸与文字样式
     */
    override fun DialogReturnEventAmountBinding.bindView() {
        //弹窗背景
        ivDialogBg.load(OnlineResourceManager.staticReturnEvent("ic_dialog_bg"))
        // The theme is read again before each group of settings instead of once; "ph" gets its own
        // values and every other theme shares the else branch.
        if (ThemeManager.currentTheme() == "ph") {
            ivDialogBg.setSize(dpToPx(368f), dpToPx(380f))
        } else {
            ivDialogBg.setSize(dpToPx(357f), dpToPx(376f))
        }

        //标题背景
        val lang = when (AppConfigManager.xLang) {
            "zh" -> "cn"
            "vi" -> "vn"
            "tl" -> "tl"
            else -> "en"
        }
        // The language mapping above turns "zh" into "cn" and "vi" into "vn", keeps "tl", and
        // sends any other xLang, including unknown ones, to "en". The result becomes part of the
        // title image name.
        ivTitle.load(OnlineResourceManager.staticReturnEvent("ic_dialog_title_$lang"))
        if (ThemeManager.currentTheme() == "ph") {
            ivTitle.setSize(dpToPx(276f), dpToPx(88f))
            ivTitle.setMargins(top = dpToPx(113f))
        } else {
            ivTitle.setSize(dpToPx(184f), dpToPx(84f))
            ivTitle.setMargins(top = dpToPx(32f))
        }

        //领取按钮
        ivClaim.load(OnlineResourceManager.staticReturnEvent("ic_dialog_claim_btn"))
        // Only "ph" adds a bottom margin to the claim button, while its size below is the same for
        // all themes.
        if (ThemeManager.currentTheme() == "ph") {
            ivClaim.setMargins(bottom = dpToPx(50f))
        }
        ivClaim.setSize(dpToPx(210f), dpToPx(46f))

        tvLabel.setTextColor(Color.WHITE)
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(16f))
        if (ThemeManager.currentTheme() == "ph") {
            val typeface = ResourcesCompat.getFont(tvLabel.context, FontResources.primary)
            // Typeface.create with a numeric weight exists only from API 28 (P), so older devices
            // fall back to plain BOLD. The same split is repeated for every styled text view in
            // this class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvLabel.typeface = Typeface.create(typeface, 510, false)
            } else {
                tvLabel.setTypeface(typeface, Typeface.BOLD)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tvLabel.typeface = Typeface.create(tvLabel.typeface, 590, false)
        } else {
            tvLabel.setTypeface(tvLabel.typeface, Typeface.BOLD)
        }

        if (ThemeManager.currentTheme() == "ph") {
            tvDescription.setMargins(top = dpToPx(192f))
            tvDescription.setTextColor(Color.parseColor("#521EFF"))
            tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(12f))
            val typeface = ResourcesCompat.getFont(tvDescription.context, FontResources.primary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvDescription.typeface = Typeface.create(typeface, 700, false)
            } else {
                tvDescription.setTypeface(typeface, Typeface.BOLD)
            }
        } else {
            tvDescription.setMargins(top = dpToPx(174f))
            tvDescription.setTextColor(Color.parseColor("#FF7800"))
            tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(14f))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvDescription.typeface = Typeface.create(tvDescription.typeface, 500, false)
            } else {
                tvDescription.setTypeface(tvDescription.typeface, Typeface.BOLD)
            }
        }

        //金额
        if (ThemeManager.currentTheme() == "ph") {
            tvAmount.setMargins(top = dpToPx(210f))
            // Both themes give the amount's compound drawables a 42dp height; only the margin,
            // colour, size and weight differ.
            tvAmount.setDrawableBounds(height = dpToPx(42f))
            tvAmount.setTextColor(Color.parseColor("#FF744F"))
            tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(28f))
            val typeface = ResourcesCompat.getFont(tvAmount.context, FontResources.primary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvAmount.typeface = Typeface.create(typeface, 860, false)
            } else {
                tvAmount.setTypeface(typeface, Typeface.BOLD)
            }
        } else {
            tvAmount.setMargins(top = dpToPx(208f))
            tvAmount.setDrawableBounds(height = dpToPx(42f))
            tvAmount.setTextColor(Color.parseColor("#5078FF"))
            tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(36f))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvAmount.typeface = Typeface.create(tvAmount.typeface, 700, false)
            } else {
                tvAmount.setTypeface(tvAmount.typeface, Typeface.BOLD)
            }
        }

        //货币符号
        tvCurrency.text = AppConfigManager.currencySign
        if (ThemeManager.currentTheme() == "ph") {
            tvCurrency.setMargins(right = dpToPx(4f))
            tvCurrency.setTextColor(Color.parseColor("#FF744F"))
            tvCurrency.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(18f))
            val typeface = ResourcesCompat.getFont(tvCurrency.context, FontResources.primary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvCurrency.typeface = Typeface.create(typeface, 700, false)
            } else {
                tvCurrency.setTypeface(typeface, Typeface.BOLD)
            }
        } else {
            tvCurrency.setMargins(right = dpToPx(8f))
            tvCurrency.setTextColor(Color.parseColor("#5078FF"))
            tvCurrency.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(24f))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tvCurrency.typeface = Typeface.create(tvCurrency.typeface, 700, false)
            } else {
                tvCurrency.setTypeface(tvCurrency.typeface, Typeface.BOLD)
            }
        }

        if (ThemeManager.currentTheme() == "ph") {
            clContent.setMargins(top = dpToPx(258f))
        } else {
            clContent.setMargins(top = dpToPx(296f))
        }

        // 时间图标
        ivTimePeriod.visibility = if (ThemeManager.currentTheme() == "vi") View.VISIBLE else View.GONE
        // Whatever the theme, the time icon's margin, size and image are still set; only its
        // visibility depends on "vi".
        ivTimePeriod.setMargins(right = dpToPx(4f))
        ivTimePeriod.setSize(dpToPx(16f), dpToPx(16f))
        ivTimePeriod.load(OnlineResourceManager.staticReturnEvent("ic_time_period"))

        // 左星星
        ivStarLeft.load(OnlineResourceManager.staticReturnEvent("ic_star_left"))
        // The stars flank the amount text and show only under "ph"; the 3.2dp gap goes through the
        // Double overload.
        ivStarLeft.setMargins(right = dpToPx(3.2))
        ivStarLeft.visibility = if (ThemeManager.currentTheme() == "ph") View.VISIBLE else View.GONE
        ivStarLeft.setSize(dpToPx(8f), dpToPx(8f))

        // 右星星
        ivStarRight.load(OnlineResourceManager.staticReturnEvent("ic_star_right"))
        ivStarRight.setMargins(left = dpToPx(3.2))
        ivStarRight.visibility = if (ThemeManager.currentTheme() == "ph") View.VISIBLE else View.GONE
        ivStarRight.setSize(dpToPx(8f), dpToPx(8f))

        // 关闭按钮
        ivClose.load(OnlineResourceManager.staticImgUrl("ic_close", "png"))
        if (ThemeManager.currentTheme() == "ph") {
            ivClose.setMargins(top = dpToPx(374f))
            ivClose.setSize(dpToPx(32f), dpToPx(32f))
        } else {
            ivClose.setMargins(top = dpToPx(400f))
            ivClose.setSize(dpToPx(28f), dpToPx(28f))
        }

        //账单图标
        ivBill.load(OnlineResourceManager.staticReturnEvent("ic_dialog_bill"))
        // Like the time icon, the bill icon shows only under the "vi" theme, but it is loaded and
        // sized for all themes.
        ivBill.visibility = if (ThemeManager.currentTheme() == "vi") View.VISIBLE else View.GONE
        ivBill.setSize(dpToPx(70f), dpToPx(70f))
        ivBill.setMargins(right = dpToPx(7f), bottom = dpToPx(8f))
    }

    /**
     * 设置点击事件
     */
    fun setupClickListeners() {
        // 关闭按钮
        binding.ivClose.setOnClickListener {
            // closeAction runs before dismiss(), so it fires ahead of dismissAction, which
            // onDismiss calls afterwards. Closing here therefore triggers both callbacks.
            closeAction()
            dismiss()
        }

        // 立即领取按钮
        binding.ivClaim.setOnClickListener {
            // Claiming opens the "returnEvent" activity type and then dismisses, so only
            // dismissAction runs; closeAction does not.
            NavigationHelper.openActivityType(requireContext(), "returnEvent")
            dismiss()
        }
    }

    /**
     * 绑定事件信息
     */
    fun bindEventInfo() {
        // The event is read into this local for the date branch, but the amount and countdown
        // lines call currentEvent() again rather than reusing it.
        val event = ReturnEventHolder.currentEvent()

        // 奖励金额
        binding.tvAmount.text = (ReturnEventHolder.currentEvent()?.reward).toAmountText()

        binding.tvTime.setTextColor(Color.parseColor("#54525A"))
        if (ThemeManager.currentTheme() == "ph") {
            // The prefix ends with a space so it stays separate from the countdown that follows.
            val prefix = getString(StringResources.endsInPrefix) + " "
            // A missing event or end time becomes 0L, which formatCountdown treats as already
            // ended, so only the prefix is shown.
            val countdownText = formatCountdown(endMillis = ReturnEventHolder.currentEvent()?.endTime?.toLong() ?: 0L)
            val spannable = SpannableString(prefix + countdownText)
            val fontSize = dpToPxFloat(12f)
            binding.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            val typeface = ResourcesCompat.getFont(binding.tvTime.context, FontResources.primary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val boldTypeface = Typeface.create(typeface, 860, false)
                // The span covers only the countdown part, from prefix.length to the end, leaving
                // the prefix in the view's regular style. The text is computed once here, and
                // nothing in this method refreshes it later.
                spannable.setSpan(
                    TypefaceSpan(boldTypeface),
                    prefix.length,
                    prefix.length + countdownText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // Before API 28 a weighted TypefaceSpan cannot be built, so a StyleSpan with plain
                // BOLD marks the same range.
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    prefix.length,
                    prefix.length + countdownText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.tvTime.text = spannable
        } else {
            // 开始和结束时间
            val startTime = formatDate(event?.startDate)
            // A null or malformed date comes back as an empty string, leaving that side of the "~"
            // blank.
            val endTime = formatDate(event?.endDate)
            binding.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxFloat(14f))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val boldTypeface = Typeface.create(binding.tvTime.typeface, 510, false)
                binding.tvTime.typeface = boldTypeface
            } else {
                binding.tvTime.setTypeface(binding.tvTime.typeface, Typeface.BOLD)
            }
            // The text keeps a trailing space after the end date.
            binding.tvTime.text = "${startTime} ~ ${endTime} "
        }

    }

    fun formatDate(temp: String?): String {
        // Input must match yyyy-MM-dd, and the output uses slashes in the form yyyy/MM/dd. Both
        // formats use the device's default locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var str = ""
        try {
            // SimpleDateFormat.parse throws for null or unparsable text, and that throw is what
            // sends bad input into the catch.
            val date = sdf.parse(temp)
            str = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date)
        } catch (e: Exception) {
            // The failure is only logged and never rethrown, so callers always get a String, which
            // is empty on failure.
            AppLogger.log(e.toString())
        }
        return str
    }

    fun formatCountdown(endMillis: Long): String {
        val now = System.currentTimeMillis()
        // An end time at or before now gives an empty string, not a zero countdown.
        if (endMillis <= now) return ""
        var diff = endMillis - now

        // Each unit is taken by integer division and its share is subtracted before the next unit.
        // For 90,061,000 ms remaining: days = 1, leaving 3,661,000; hours = 1, leaving 61,000;
        // minutes = 1.
        val days = diff / (1000 * 60 * 60 * 24)
        diff -= days * (1000 * 60 * 60 * 24)

        val hours = diff / (1000 * 60 * 60)
        diff -= hours * (1000 * 60 * 60)

        // Leftover seconds are dropped, not rounded, so 59 seconds remaining shows as 00D : 00H :
        // 00M.
        val minutes = diff / (1000 * 60)

        // %02d pads each field to at least two digits but does not cap it, so 120 days prints as
        // 120D.
        return "%02dD : %02dH : %02dM".format(days, hours, minutes)
    }

    /**
     * 对话框消失时的回调
     */
    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every dismissal, whether from the close button, the claim button or any other
        // cause, so dismissAction is the one callback that always fires.
        super.onDismiss(dialog)
        dismissAction()
    }

    /**
     * 视图创建完成
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners and event data use binding, so they are set up here, once the view exists.
        setupClickListeners()
        bindEventInfo()
    }
}
