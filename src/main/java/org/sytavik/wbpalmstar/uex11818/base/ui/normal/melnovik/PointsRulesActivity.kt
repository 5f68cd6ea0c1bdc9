/*
 * Shows the points rules screen, built from a PointRule passed in the launching intent under the
 * key "rule". onCreate first puts a non-cancelable MessageDialog into the content container, then
 * sizes every margin, padding and text size in pixels through dpTo, and fills three numbered
 * lists: earning, using and deduction. The earning list changes with which of the rule's two
 * earning methods are enabled, and the rule's numbers are colored red by highlightTexts. onResume
 * calls applyTheme on every resume, which picks suffixed named colors for the "ph" theme and fixed
 * colors for any other theme.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.melnovik
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View

import androidx.core.view.WindowInsetsControllerCompat

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityPointsRulesBinding

import display.DensityUtils

import dialog.MessageDialogFragment as MessageDialog

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PointRule
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

import app.appearance.ThemeManager as AppearanceManager

import app.base.BaseActivity

import app.common.formatNumber
import res.IdResources
import wm.StringRes

import fx.ResourceUtils as ColorResolver
import yj.FragmentUtils
import fx.ViewUtils as LayoutParamsHelper

import delegate.LazyBinding
import delegate.getValue

/**
 * The rule lines are built by joining a number prefix and a string resource, which lint reports
 * when passed to setText, so that check is turned off for the whole class.
 */
@SuppressLint("SetTextI18n")
class PointsRulesActivity : BaseActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate; applyTheme later
     * styles the same views through this one instance.
     */
    private val binding: ActivityPointsRulesBinding by LazyBinding {
        ActivityPointsRulesBinding.inflate(layoutInflater)
    }

    companion object {}

    override fun setupStatusBar() {
        // The layout extends under the status bar, and the bar itself is transparent, so the root
        // background set in applyTheme shows behind it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT

        // Status bar icons are switched to the dark style only for the "ph" theme in DAY style.
        // Every other theme, and "ph" in any other style, keeps light icons.
        val isPh = AppearanceManager.currentTheme() == "ph"
        val isDay = isPh && AppearanceManager.appearanceStyle() == AppearanceStyle.DAY

        WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(isDay)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The typed getParcelableExtra overload only exists from API 33. Older devices use the
        // untyped call with a safe cast, so an extra of another type becomes null instead of
        // throwing. A missing or mistyped extra sends the code to the branch that shows only the
        // two extra rules.
        val rule: PointRule? = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("rule", PointRule::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("rule") as? PointRule
        }
        // The dialog is added before any view is filled, so its fragment transaction is queued
        // during the first onCreate pass.
        showRulesFragment()

        with(binding) {
            // Sizes are given in dp and converted here, then applied as raw pixels
            // (COMPLEX_UNIT_PX), so text follows DensityUtils.getDensity() and not the user's font
            // scale. For example, at density 3 the 14f titles become 42 px and the 12f panel
            // padding becomes 36 px.
            LayoutParamsHelper.setMargins(rlLayout, left = 20f.dpTo<Int>(), right = 20f.dpTo<Int>())
            LayoutParamsHelper.setMargins(tvGetPointTitle, top = 20f.dpTo<Int>())
            tvGetPointTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f.dpTo<Float>())
            LayoutParamsHelper.setMargins(llGetPointContent, top = 8f.dpTo<Int>())
            llGetPointContent.apply {
                setPadding(
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>()
                )
            }
            tvGetPointContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            tvGetPointContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            tvGetPointContent3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            tvGetPointContent4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            LayoutParamsHelper.setMargins(tvUsePointTitle, top = 16f.dpTo<Int>())
            tvUsePointTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f.dpTo<Float>())
            LayoutParamsHelper.setMargins(llUsePointContent, top = 8f.dpTo<Int>())
            llUsePointContent.apply {
                setPadding(
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>()
                )
            }
            tvUsePointContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            tvUsePointContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            tvUsePointContent3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            LayoutParamsHelper.setMargins(tvDeductionRulesTitle, top = 16f.dpTo<Int>())
            tvDeductionRulesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f.dpTo<Float>())
            LayoutParamsHelper.setMargins(llDeductionRulesContent, top = 8f.dpTo<Int>())
            llDeductionRulesContent.apply {
                setPadding(
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>(),
                    12f.dpTo<Int>()
                )
            }
            tvDeductionRulesContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            tvDeductionRulesContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())
            tvDeductionRulesContent3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpTo<Float>())

            // There are three cases for the earning list, and a status counts as enabled only when
            // it equals 1. With both methods on, four lines are numbered 1 to 4. With one on, its
            // line is numbered 1 and the extras become 2 and 3. With none on, or with no rule,
            // only the two extras show, numbered 1 and 2.
            if (rule != null && rule.rechStatus == 1 && rule.validBetStatus == 1) {
                // The needles passed to highlightTexts come from the same formatNumber(grouping =
                // false) calls used to fill the format string, so the searched text matches the
                // inserted text character for character.
                val cryptoDeposit = SpannableStringBuilder(
                    root.context.getString(
                        StringRes.points_rule_get_by_recharge,
                        rule.rechPoint.formatNumber(grouping = false),
                        rule.rechMoney.formatNumber(grouping = false)
                    )
                )
                // 需要高亮的文本
                cryptoDeposit.highlightTexts(
                    listOf(
                        rule.rechPoint.formatNumber(grouping = false),
                        rule.rechMoney.formatNumber(grouping = false)
                    )
                )
                val create = SpannableStringBuilder(
                    root.context.getString(
                        StringRes.points_rule_get_by_valid_bet,
                        rule.validBetPoint.formatNumber(grouping = false),
                        rule.validBet.formatNumber(grouping = false)
                    )
                )
                // 需要高亮的文本
                create.highlightTexts(
                    listOf(
                        rule.validBetPoint.formatNumber(grouping = false),
                        rule.validBet.formatNumber(grouping = false)
                    )
                )
                // append copies the red spans from cryptoDeposit and shifts them past the
                // two-character prefix.
                tvGetPointContent1.text =
                    SpannableStringBuilder("1.").append(cryptoDeposit)
                tvGetPointContent2.text = SpannableStringBuilder("2.").append(create)
                tvGetPointContent3.text = "3. " + root.context.getString(StringRes.points_get_rule_extra_1)
                tvGetPointContent4.text = "4. " + root.context.getString(StringRes.points_get_rule_extra_2)
            } else {
                // Reached only when exactly one method is enabled, because the both-enabled case
                // was handled above. That is why the two inner ifs never both run.
                if (rule != null && (rule.rechStatus == 1 || rule.validBetStatus == 1)) {
                    if (rule.rechStatus == 1) {
                        // For recharge, the first view holds the line and the second is hidden.
                        tvGetPointContent2.visibility = View.GONE
                        val cryptoDeposit = SpannableStringBuilder(
                            root.context.getString(
                                StringRes.points_rule_get_by_recharge,
                                rule.rechPoint.formatNumber(grouping = false),
                                rule.rechMoney.formatNumber(grouping = false)
                            )
                        )
                        // 需要高亮的文本
                        cryptoDeposit.highlightTexts(
                            listOf(
                                rule.rechPoint.formatNumber(grouping = false),
                                rule.rechMoney.formatNumber(grouping = false)
                            )
                        )
                        tvGetPointContent1.text =
                            SpannableStringBuilder("1.").append(cryptoDeposit)
                    }
                    if (rule.validBetStatus == 1) {
                        // For valid bet, the second view holds the line but is still labelled "1."
                        // because the first view is hidden.
                        tvGetPointContent1.visibility = View.GONE
                        val spannableStringBuilder = SpannableStringBuilder(
                            root.context.getString(
                                StringRes.points_rule_get_by_valid_bet,
                                rule.validBetPoint.formatNumber(grouping = false),
                                rule.validBet.formatNumber(grouping = false)
                            )
                        )
                        // 需要高亮的文本
                        spannableStringBuilder.highlightTexts(
                            listOf(
                                rule.validBetPoint.formatNumber(grouping = false),
                                rule.validBet.formatNumber(grouping = false)
                            )
                        )
                        tvGetPointContent2.text =
                            SpannableStringBuilder("1.").append(spannableStringBuilder)
                    }
                    // The extras are renumbered from 2 because only one method line is visible.
                    tvGetPointContent3.text = "2. " + root.context.getString(StringRes.points_get_rule_extra_1)
                    tvGetPointContent4.text = "3. " + root.context.getString(StringRes.points_get_rule_extra_2)
                } else {
                    // GONE removes both method views from the layout, so the extras move to the
                    // top of the panel.
                    tvGetPointContent1.visibility = View.GONE
                    tvGetPointContent2.visibility = View.GONE
                    tvGetPointContent3.text = "1. " + root.context.getString(StringRes.points_get_rule_extra_1)
                    tvGetPointContent4.text = "2. " + root.context.getString(StringRes.points_get_rule_extra_2)
                }
            }

            // The using and deduction lists are fixed resources and do not depend on the rule.
            tvUsePointContent1.text = "1. " + root.context.getString(StringRes.points_use_rule_1)
            tvUsePointContent2.text = "2. " + root.context.getString(StringRes.points_use_rule_2)
            tvUsePointContent3.text = "3. " + root.context.getString(StringRes.points_use_rule_3)
            tvDeductionRulesContent1.text = "1. " + root.context.getString(StringRes.points_deduction_rule_1)
            tvDeductionRulesContent2.text = "2. " + root.context.getString(StringRes.points_deduction_rule_2)
            tvDeductionRulesContent3.text = "3. " + root.context.getString(StringRes.points_deduction_rule_3)
        }
    }

    /**
     * The list order must match the order in which the values appear in the formatted string,
     * because each search starts where the previous match ended. For example, in "10 points per
     * 100" with ["10", "100"], "10" covers 0..2 and the search for "100" starts at 2, finding it
     * at 14..17. Two equal values therefore land on successive occurrences rather than both on the
     * first. A value not found after the previous match is searched for from the start, and one
     * not found at all is skipped.
     */
    private fun SpannableStringBuilder.highlightTexts(textToHighlight: List<String>) {
        // idx is the end of the previous match and sets where the next search starts.
        var idx = 0
        // 遍历高亮文本列表，为每个文本添加颜色跨度
        for (text in textToHighlight) {
            var found = indexOf(text, idx)
            // Fallback search from the start. For example, in "100 earns 5" with ["5", "100"], "5"
            // is found at 10 and idx becomes 11. "100" is not found from 11, so it is found at 0
            // and colored 0..3.
            if (found < 0) found = indexOf(text)
            if (found < 0) continue
            idx = found
            idx += text.length
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of a number, such
            // as the prepended "1." prefix, out of the red color.
            setSpan(
                ForegroundColorSpan(Color.RED),
                idx - text.length,
                idx,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Colors are applied here and not in onCreate, so a theme or appearance change made
        // elsewhere shows when the screen returns. Each call also builds new background drawables.
        applyTheme()
    }

    private fun applyTheme() = with(binding) {
        if (AppearanceManager.currentTheme() == "ph") {
            // The root background name gets both the appearance and the skin suffix. Text colors
            // get only the appearance suffix.
            ColorResolver.setSkinBackground(root, addSkinColorSuffix(addAppearanceSuffix("home_main_bg")))
            ColorResolver.setTextColorByName(tvGetPointTitle, addAppearanceSuffix("ph_primary_text"))

            llGetPointContent.background =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // The eight values are the x and y radii of the four corners, all 12dp.
                    cornerRadii = FloatArray(8) { 12f.dpTo<Float>() }
                    val colorName = addAppearanceSuffix("ph_blue_tab_bg")
                    // The panel color name gets the skin suffix only in NIGHT style. If the lookup
                    // returns null, 0 is used, which is a fully transparent color.
                    setColor(
                        ColorResolver.getColorByName(
                            llGetPointContent.context,
                            if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) addSkinColorSuffix(colorName) else colorName
                        ) ?: 0
                    )
                }

            ColorResolver.setTextColorByName(tvGetPointContent1, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvGetPointContent2, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvGetPointContent3, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvGetPointContent4, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvUsePointTitle, addAppearanceSuffix("ph_primary_text"))

            llUsePointContent.background =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = FloatArray(8) { 12f.dpTo<Float>() }
                    val colorName = addAppearanceSuffix("ph_blue_tab_bg")
                    setColor(
                        ColorResolver.getColorByName(
                            llUsePointContent.context,
                            if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) addSkinColorSuffix(colorName) else colorName
                        ) ?: 0
                    )
                }

            ColorResolver.setTextColorByName(tvUsePointContent1, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvUsePointContent2, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvUsePointContent3, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvDeductionRulesTitle, addAppearanceSuffix("ph_primary_text"))

            llDeductionRulesContent.background =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = FloatArray(8) { 12f.dpTo<Float>() }
                    val colorName = addAppearanceSuffix("ph_blue_tab_bg")
                    setColor(
                        ColorResolver.getColorByName(
                            llDeductionRulesContent.context,
                            if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) addSkinColorSuffix(colorName) else colorName
                        ) ?: 0
                    )
                }

            ColorResolver.setTextColorByName(tvDeductionRulesContent1, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvDeductionRulesContent2, addAppearanceSuffix("ph_secondary_text"))
            ColorResolver.setTextColorByName(tvDeductionRulesContent3, addAppearanceSuffix("ph_secondary_text"))
        } else {
            // Outside the "ph" theme, names carry no suffix and the panel fill is a fixed color,
            // so appearance style has no effect here.
            ColorResolver.setSkinBackground(root, "white")
            ColorResolver.setTextColorByName(tvGetPointTitle, "points_mall_primary_text_color")

            llGetPointContent.background =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = FloatArray(8) { 12f.dpTo<Float>() }
                    setColor(Color.parseColor("#F7FAFC"))
                }

            ColorResolver.setTextColorByName(tvGetPointContent1, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvGetPointContent2, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvGetPointContent3, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvGetPointContent4, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvUsePointTitle, "points_mall_primary_text_color")

            llUsePointContent.background =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = FloatArray(8) { 12f.dpTo<Float>() }
                    setColor(Color.parseColor("#F7FAFC"))
                }

            ColorResolver.setTextColorByName(tvUsePointContent1, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvUsePointContent2, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvUsePointContent3, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvDeductionRulesTitle, "points_mall_primary_text_color")

            llDeductionRulesContent.background =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadii = FloatArray(8) { 12f.dpTo<Float>() }
                    setColor(Color.parseColor("#F7FAFC"))
                }

            ColorResolver.setTextColorByName(tvDeductionRulesContent1, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvDeductionRulesContent2, "points_mall_secondary_text_color")
            ColorResolver.setTextColorByName(tvDeductionRulesContent3, "points_mall_secondary_text_color")
        }
    }

    /**
     * The tag is the dialog class's simple name. If a fragment with this tag already exists, for
     * example one restored after the activity is recreated, it is shown again instead of adding a
     * second one.
     */
    private fun showRulesFragment() {
        val tag = MessageDialog::class.java.simpleName
        val fragment = supportFragmentManager.findFragmentByTag(tag) as? MessageDialog
        if (fragment != null) {
            FragmentUtils.defaultCommit(supportFragmentManager, fragment, tag, false, null) {
                show(fragment)
            }
        } else {
            // Going back from the title bar closes the activity.
            MessageDialog.newInstance(
                title = getString(StringRes.points_rules_content),
                cancelable = false,
            ).apply {
                setOnBackClick {
                    finish()
                }
            }.let { dialog ->
                FragmentUtils.defaultCommit(supportFragmentManager, dialog, tag, false, null) {
                    // A new dialog goes into IdResources.content_container under the same tag,
                    // which is what lets the lookup above find it later.
                    add(IdResources.content_container, dialog, tag)
                }
            }
        }
    }

    // 将 dp 值按屏幕密度换算为像素，并转为所需的数值类型（取整时 0~1 之间按 1 处理）
    private inline fun <reified T : Number> Float.dpTo(): T {
        // Multiplies by the density from DensityUtils. The function is inline because T is
        // reified, and reified is what lets T::class choose the output type at runtime.
        val px = DensityUtils.getDensity() * this
        return when (T::class) {
            Float::class -> px as T
            Double::class -> px.toDouble() as T
            // roundToInt rounds ties upward, so 1.5 px becomes 2. Zero and negative values are
            // left as they are, and only values strictly between 0 and 1 are raised.
            Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
            // Float returns the unrounded pixel value. Any type other than Float, Double, Int or
            // Long compiles but throws IllegalStateException when called.
            Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
            else -> throw IllegalStateException("Type not supported")
        }
    }
}
