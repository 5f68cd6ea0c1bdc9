/*
 * Styles the mission rule dialog entirely in code: once the binding exists, bindView sets the dim,
 * sizes, margins, text, fonts and colors of the root, title, content, close button and its label.
 * Every dimension starts in dp and becomes pixels through dpToPx or a direct multiply by the
 * density. Each step rereads ThemeManager.currentTheme() and branches on "ph", which picks a
 * rounded background, the app font, named appearance colors and a different gradient; other themes
 * use fixed colors. Named colors that fail to resolve fall back to 0, a fully transparent color
 * int.
 */
package ui.missioncenter

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import androidx.fragment.app.Fragment
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import com.fuzh.vnsx3.vnsxv3.databinding.MissionCenterRuleBinding
import delegate.ViewBindingProperty2
import delegate.getValue
import display.DensityUtils
import app.font.FontLoader
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import res.FontResources
import res.StringResources
import com.google.android.material.shape.ShapeAppearanceModel
import app.appearance.ThemeManager
import ext.getColorByName
import ext.setSize
import ext.setMargins
import extensions.setTextColorByName
import ext.updateMargins

// dp 转像素并四舍五入；落在 (0, 1) 之间的结果至少取 1 像素
private fun Float.dpToPx(): Int {
    // Zero and negative values skip the clamp, so 0f stays 0 px; for example 0.4 dp at density 2
    // gives 0.8 px and returns 1.
    val px = this * DensityUtils.getDensity()
    return MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px)
}

class MissionRuleDialog : BaseBindingDialogFragment<MissionCenterRuleBinding>() {

    /**
     * The delegate's factory ignores its Fragment argument and builds MissionCenterRuleBinding
     * through FragmentBindingFactory in INFLATE mode.
     */
    override val binding: MissionCenterRuleBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, MissionCenterRuleBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * Runs as an extension on the binding, so root, tvTitle, tvContent, ivButton and tvButton are
     * its views.
     */
    override fun MissionCenterRuleBinding.bindView() {
        dialog?.window?.setDimAmount(0.6f)

        // ph 皮肤下的圆角背景
        if (ThemeManager.currentTheme() == "ph") {
            // Only the "ph" theme replaces the root background; other themes keep whatever the
            // layout provides.
            val shape = GradientDrawable().apply {
                this.shape = GradientDrawable.RECTANGLE
                cornerRadius = 16f * DensityUtils.getDensity()
                val bgColor = if (ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT)
                    getColorByName(requireContext(), addSkinColorSuffix("ph_blue_tab_bg_night")) ?: 0
                else Color.WHITE
                setColor(bgColor)
            }
            root.background = shape
        }

        // 尺寸
        root.setSize(height = 354f.dpToPx())

        // 标题
        tvTitle.setMargins(42f.dpToPx(), 12f.dpToPx(), 42f.dpToPx(), 0)
        tvTitle.setText(getString(StringResources.task_rule_title))
        // Pixel sizes from density follow screen density but, unlike sp, ignore the user's font
        // scale.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * DensityUtils.getDensity())
        if (ThemeManager.currentTheme() == "ph") {
            tvTitle.typeface = FontLoader.load(tvTitle.context, FontResources.app_font)
            tvTitle.setTextColorByName(addAppearanceSuffix("ph_primary_text"))
        } else {
            tvTitle.setTextColor(Color.BLACK)
        }

        // 内容
        tvContent.setMargins(16f.dpToPx(), 12f.dpToPx(), 16f.dpToPx(), 22f.dpToPx())
        tvContent.setText(getString(StringResources.task_rule_content))
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * DensityUtils.getDensity())
        if (ThemeManager.currentTheme() == "ph") {
            tvContent.typeface = FontLoader.load(tvContent.context, FontResources.app_font)
            tvContent.setTextColorByName(addAppearanceSuffix("ph_secondary_text"))
        } else {
            tvContent.setTextColor(Color.parseColor("#6D7693"))
        }
        // Lets the rule text scroll inside the root's fixed 354 dp height.
        tvContent.movementMethod = ScrollingMovementMethod()

        // 关闭按钮
        ivButton.setSize(height = 32f.dpToPx())
        ivButton.updateMargins(bottom = 16f.dpToPx())
        // Corner family 0 is rounded, and the 16 dp radius matches the gradient below so the shape
        // and background corners line up.
        ivButton.setShapeAppearanceModel(
            ShapeAppearanceModel.builder().setAllCorners(0, 16f * DensityUtils.getDensity()).build()
        )
        // 按钮背景渐变
        val grad = GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 16f * DensityUtils.getDensity()
            // Under "ph" the right border color comes first, so it is drawn at the left end of
            // this LEFT_RIGHT gradient.
            val gradientColors = if (ThemeManager.currentTheme() == "ph") intArrayOf(
                getColorByName(ivButton.context, addSkinColorSuffix("mission_center_main_card_border_right")) ?: 0,
                getColorByName(ivButton.context, addSkinColorSuffix("mission_center_main_card_border_left")) ?: 0
            ) else intArrayOf(
                getColorByName(ivButton.context, addSkinColorSuffix("points_mall_btn_gradient_left")) ?: 0,
                getColorByName(ivButton.context, addSkinColorSuffix("points_mall_btn_gradient_right")) ?: 0
            )
            setColors(gradientColors)
        }
        ivButton.background = grad
        // The button's only action is closing the dialog.
        ivButton.setOnClickListener { dismiss() }

        // 按钮文字
        tvButton.minimumWidth = 120f.dpToPx()
        tvButton.setTextColor(Color.WHITE)
        if (ThemeManager.currentTheme() == "ph") {
            val tf = FontLoader.load(tvButton.context, FontResources.app_font)
            // API 28+ takes an exact weight of 590 on the app font; older versions can only use
            // the BOLD style.
            if (Build.VERSION.SDK_INT >= 28) tvButton.typeface = Typeface.create(tf, 590, false) else tvButton.setTypeface(tf, Typeface.BOLD)
        } else {
            // Keeps the label's current family and sets weight 500 on API 28+, otherwise bold on
            // the default family.
            if (Build.VERSION.SDK_INT >= 28) tvButton.typeface = Typeface.create(tvButton.typeface, 500, false) else tvButton.setTypeface(null, Typeface.BOLD)
        }
        tvButton.setPadding(6f.dpToPx(), 0, 6f.dpToPx(), 0)
        tvButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getDensity() * 12f)
    }
}
