package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

import cn.OrderDetailsViewBinding
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

import app.appearance.ThemeManager as AppearanceManager
import display.DensityUtils
import yj.ColorResolver
import yj.LayoutParamsHelper
import app.base.BaseActivity

import kotlin.math.roundToInt

/**
 * 积分商城订单详情Activity
 */
class MelnoVikOrderDetailsActivity : BaseActivity() {

    /**
     * 应用主题样式
     */
    private fun applyThemeStyles(binding: OrderDetailsViewBinding) {
        // Main Background
        ColorResolver.setSkinBackground(
            binding.root,
            if (AppearanceManager.currentTheme() == "ph")
                addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2"))
            else "points_mall_card_gray"
        )

        // First View
        if (AppearanceManager.currentTheme() == "ph") {
            // Outside the ph theme, viewFirst is left untouched and keeps whatever background it
            // already has.
            ColorResolver.setSkinBackground(binding.viewFirst, addAppearanceSuffix("ph_all_area_divider"))
        }
        
        // Status Bg
        if (AppearanceManager.currentTheme() == "ph") {
            // Each view gets its own new GradientDrawable rather than sharing one instance. A
            // drawable holds a single set of bounds and state.
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // If the key does not resolve, the fallback 0 is the ARGB value 0x00000000, so the
            // status background draws fully transparent instead of failing. In night style the
            // skin suffix is added on top of the appearance suffix. By day only the appearance
            // suffix applies.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.orderStatusBg.context, 
                if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_card_bg"))
                } else addAppearanceSuffix("ph_blue_card_bg")
            ) ?: 0)
            binding.orderStatusBg.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.orderStatusBg.context, addSkinColorSuffix("point_mall_primary_light_blue_color")) ?: 0)
            binding.orderStatusBg.background = gradientDrawable
        }

        // Order Status Line Right
        if (AppearanceManager.currentTheme() == "ph") {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // The right and left status lines use the same key in each theme, so they always match
            // in colour.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.orderStatusLineRight.context, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))) ?: 0)
            binding.orderStatusLineRight.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.orderStatusLineRight.context, addSkinColorSuffix("points_mall_primary_blue_color")) ?: 0)
            binding.orderStatusLineRight.background = gradientDrawable
        }

        // Order Status Line Left
        if (AppearanceManager.currentTheme() == "ph") {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.orderStatusLineLeft.context, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))) ?: 0)
            binding.orderStatusLineLeft.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.orderStatusLineLeft.context, addSkinColorSuffix("points_mall_primary_blue_color")) ?: 0)
            binding.orderStatusLineLeft.background = gradientDrawable
        }

        // Share Background
        if (AppearanceManager.currentTheme() == "ph") {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.shareBackground.context, addSkinColorSuffix(addAppearanceSuffix("home_main_bg"))) ?: 0)
            binding.shareBackground.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            // cornerRadii below takes four x/y pairs in the order top-left, top-right,
            // bottom-right, bottom-left. That is why only the first four entries are 16dp. At
            // density 3 each of those radii is 48px.
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // Top corners rounded only
            gradientDrawable.cornerRadii = floatArrayOf(
                16 * DensityUtils.getDensity(), 16 * DensityUtils.getDensity(),
                16 * DensityUtils.getDensity(), 16 * DensityUtils.getDensity(),
                0f, 0f,
                0f, 0f
            )
            // Unlike the other branches, this key gets neither suffix, so the sheet colour stays
            // the same across skins and appearances.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.shareBackground.context, "points_mall_card_white_lv_1") ?: 0)
            binding.shareBackground.background = gradientDrawable
        }

        // Tab Background
        if (AppearanceManager.currentTheme() == "ph") {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // All eight radii are 12dp, so every corner is rounded equally. At density 2 each
            // radius is 24px. The tab drawable further down uses the same values, so change both
            // together.
            gradientDrawable.cornerRadii = floatArrayOf(
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity()
            )
            // This follows the same rule as the status background: the skin suffix is added only
            // in night style.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.tabBackground.context,
                if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
                } else addAppearanceSuffix("ph_blue_tab_bg")
            ) ?: 0)
            binding.tabBackground.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            // "transparent" is resolved as a key. If it does not resolve, the fallback 0 is also
            // fully transparent, so the tab background shows no fill either way.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.tabBackground.context, "transparent") ?: 0)
            binding.tabBackground.background = gradientDrawable
        }

        // Order Reward Proportion
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.orderRewardProportion, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.orderRewardProportion, "points_mall_secondary_text_color")
        }

        // Order Time
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.orderTime, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.orderTime, "points_mall_primary_text_color")
        }

        // View Line 1
        if (AppearanceManager.currentTheme() == "ph") {
            // In the non-ph branch the divider colour is a fixed literal rather than a resolver
            // key. It therefore does not follow skin or appearance changes. The same holds for the
            // other three dividers.
            ColorResolver.setSkinBackground(binding.viewLine1, addAppearanceSuffix("ph_all_item_divider"))
        } else binding.viewLine1.setBackgroundColor(Color.parseColor("#F5F5F5"))

        // Order Content Merchant Name
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.orderContentMerchantName, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.orderContentMerchantName, "points_mall_secondary_text_color")
        }

        // Order Content Reward Points
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.orderContentRewardPoints, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.orderContentRewardPoints, "points_mall_primary_text_color")
        }

        // View Line 2
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(binding.viewLine2, addAppearanceSuffix("ph_all_item_divider"))
        } else binding.viewLine2.setBackgroundColor(Color.parseColor("#F5F5F5"))

        // System Description Name
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.systemDescriptionName, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.systemDescriptionName, "points_mall_secondary_text_color")
        }

        // System Description Content
        if (AppearanceManager.currentTheme() == "ph") {
            // In the ph theme this text uses a points-mall key with the appearance suffix rather
            // than a ph_ key.
            ColorResolver.setTextColorByName(binding.systemDescriptionContent, addAppearanceSuffix("points_mall_all_points_color"))
        } else {
            ColorResolver.setTextColorByName(binding.systemDescriptionContent, "points_mall_point_blue_color")
        }

        // Tab
        if (AppearanceManager.currentTheme() == "ph") {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.cornerRadii = floatArrayOf(
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity(),
                12 * DensityUtils.getDensity(), 12 * DensityUtils.getDensity()
            )
            // The night/day key rule and the 12dp radii match the tab background above.
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.tab.context,
                if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    addSkinColorSuffix(addAppearanceSuffix("ph_blue_tab_bg"))
                } else addAppearanceSuffix("ph_blue_tab_bg")
            ) ?: 0)
            binding.tab.background = gradientDrawable
        } else {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.setColor(ColorResolver.getColorByName(binding.tab.context, "transparent") ?: 0)
            binding.tab.background = gradientDrawable
        }

        // Recipient Name
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.recipientName, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.recipientName, "points_mall_secondary_text_color")
        }

        // Recipient Address
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.recipientAddress, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.recipientAddress, "points_mall_primary_text_color")
        }

        // View Line 3
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(binding.viewLine3, addAppearanceSuffix("ph_all_item_divider"))
        } else binding.viewLine3.setBackgroundColor(Color.parseColor("#F5F5F5"))

        // Coupon Order Validation Code
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.couponOrderValidationCode, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.couponOrderValidationCode, "points_mall_secondary_text_color")
        }

        // Coupon Order Validation Code Value
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.couponOrderValidationCodeValue, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.couponOrderValidationCodeValue, "points_mall_primary_text_color")
        }

        // View Line 4
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(binding.viewLine4, addAppearanceSuffix("ph_all_item_divider"))
        } else binding.viewLine4.setBackgroundColor(Color.parseColor("#F5F5F5"))

        // Recipient Phone
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.recipientPhone, addAppearanceSuffix("ph_secondary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.recipientPhone, "points_mall_secondary_text_color")
        }

        // Recipient Phone Value
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.recipientPhoneValue, addAppearanceSuffix("ph_primary_text"))
        } else {
            ColorResolver.setTextColorByName(binding.recipientPhoneValue, "points_mall_primary_text_color")
        }

        // Copy Coupon Code: pixel values between 0 and 1 are raised to 1 before rounding
        LayoutParamsHelper.setMargins(
            binding.copyCouponCode,
            bottom = (38 * DensityUtils.getDensity()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
        )
        // The bottom margin above is applied in every theme; at density 2, 38dp gives 76px. Only
        // the text colour depends on the theme.
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setTextColorByName(binding.copyCouponCode, addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3")))
        } else ColorResolver.setTextColorByName(binding.copyCouponCode, addSkinColorSuffix("mission_center_main_button"))

        // Hint Background
        LayoutParamsHelper.setSize(
            binding.hintBackground,
            height = (90 * DensityUtils.getDensity()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
        )
        // The 90dp height is set in every theme, for example 270px at density 3. The ph theme then
        // makes the hint background transparent.
        if (AppearanceManager.currentTheme() == "ph") {
            ColorResolver.setSkinBackground(binding.hintBackground, "transparent")
        } else ColorResolver.setSkinBackground(binding.hintBackground, "points_mall_order_hint_bg")
    }
}
