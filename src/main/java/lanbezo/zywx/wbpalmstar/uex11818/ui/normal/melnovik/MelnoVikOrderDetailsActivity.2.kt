package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.melnovik

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import app.appearance.ThemeManager as AppearanceManager
import app.base.BaseActivity
import databinding.OrderDetailsViewBinding
import display.DensityUtils
import kotlin.math.roundToInt
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductStatus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ProductType
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle
import wm.StringRes
import ext.getColorByName
import fx.load
import ext.setSize
import extensions.setTextColorByName
import viewext.setWidth

class MelnoVikOrderDetailsActivity : BaseActivity() {

    // Updates the order progress indicator for the product's type and status.
    private fun OrderDetailsViewBinding.setOrderStatus(productType: ProductType?, productStatus: ProductStatus?) {
        // A missing type or status returns before any view is touched, so whatever the layout or
        // an earlier call showed stays on screen.
        if (productType == null || productStatus == null) return
        // The branches key on the ordinal rather than on named constants, so reordering or
        // inserting ProductStatus entries sends each status to a different layout. Only ordinals 0
        // to 4 are handled, and any other ordinal leaves every view as it was.
        when (productStatus.ordinal) {
            0 -> {
                // This status hides both covers before branching on type, so they are hidden even
                // for types that match neither branch below.
                vTypeProgressLeftCoverBar.visibility = View.GONE
                vTypeProgressRightCoverBar.visibility = View.GONE
                when (productType) {
                    // An item shows both circles in the light "card" colour, with the tick and
                    // circle icons and the "_off" images, so neither step is marked as reached.
                    ProductType.ITEM -> {
                        vCenterCircle.visibility = View.VISIBLE
                        vCenterCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                // In the "ph" theme the skin-colour suffix is added only under the
                                // night appearance style, while the other theme always adds it.
                                // When the name resolves to no colour, the fill falls back to 0,
                                // which is fully transparent.
                                setColor(
                                    vCenterCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vCenterCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vCenterCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        // Icons take the appearance suffix only in the "ph" theme, and the other
                        // theme loads the plain resource name.
                        ivCenterCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_tick".addAppearanceSuffix() else
                                    "ic_points_mall_order_tick"
                            )
                        )
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        // The text comes from the root view's context, so it follows that
                        // context's locale each time this runs.
                        tvCenterText.text = root.context.getString(StringRes.order_to_be_delivered)
                        tvCenterText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        tvRightText.text = root.context.getString(StringRes.order_delivered)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gra"
                        )
                        // The images always load by their plain names, with no theme or appearance
                        // suffix, whatever the theme.
                        ivCenterImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_to_be_delivered_off"))
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_delivered_off"))
                    }
                    ProductType.FUND -> {
                        // A fund order has no middle step. The centre circle is hidden, and only
                        // the right circle carries the completed label, in its inactive colour
                        // with the "_off" image.
                        vCenterCircle.visibility = View.GONE
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        tvRightText.text = root.context.getString(StringRes.order_completed)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_completed_off"))
                    }
                    else -> { }
                }
            }
            1 -> {
                when (productType) {
                    // Under this status an item is drawn exactly as under status 0; only fund
                    // orders look different between the two.
                    ProductType.ITEM -> {
                        vTypeProgressLeftCoverBar.visibility = View.GONE
                        vTypeProgressRightCoverBar.visibility = View.GONE
                        vCenterCircle.visibility = View.VISIBLE
                        vCenterCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vCenterCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vCenterCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vCenterCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        ivCenterCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_tick".addAppearanceSuffix() else
                                    "ic_points_mall_order_tick"
                            )
                        )
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        tvCenterText.text = root.context.getString(StringRes.order_to_be_delivered)
                        tvCenterText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        tvRightText.text = root.context.getString(StringRes.order_delivered)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gra"
                        )
                        ivCenterImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_to_be_delivered_off"))
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_delivered_off"))
                    }
                    // Unlike the inactive branches, this fund branch shows both covers and fills
                    // the right circle with the primary colour. It also pairs the label with the
                    // "_on" image.
                    ProductType.FUND -> {
                        vTypeProgressLeftCoverBar.visibility = View.VISIBLE
                        vTypeProgressRightCoverBar.visibility = View.VISIBLE
                        vCenterCircle.visibility = View.GONE
                        // The right circle's visibility is not set in this branch, so it keeps
                        // whatever an earlier call or the layout left.
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                vRightCircle.context.getColorByName(
                                    if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                                    else "points_mall_primary_blue_color".addSkinColorSuffix()
                                ) ?: 0
                            )
                        }
                        // The icon name is passed without the appearance suffix even in the "ph"
                        // theme, as in every branch that uses the primary colour. Only the
                        // light-coloured branches add that suffix.
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_circle"))
                        tvRightText.text = root.context.getString(StringRes.order_completed)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                            else "points_mall_secondary_text_color"
                        )
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_completed_on"))
                    }
                    else -> { }
                }
            }
            // This status is drawn the same way for every product type, and it is the only branch
            // that sets the sizes of the bar and its two covers. The other branches rely on
            // whatever size the layout or an earlier call gave them.
            2 -> {
                // dp to px; positive values below one pixel round up to one pixel
                val barWidth = (158 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                val barHeight = (8 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                vTypeProgressBar.setSize(barWidth, barHeight)
                // Each cover is 79 dp, half of the bar's 158 dp, so the two covers together span
                // the whole bar. At density 2.0 the bar is 316 by 16 px and each cover is 158 px,
                // so 158 and 79 have to change together.
                val leftCoverWidth = (DensityUtils.density() * 79).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                vTypeProgressLeftCoverBar.setWidth(leftCoverWidth)
                val rightCoverWidth = (79 * DensityUtils.density()).let { if (it > 0f && it < 1f) 1f else it }.roundToInt()
                vTypeProgressRightCoverBar.setWidth(rightCoverWidth)

                vCenterCircle.visibility = View.GONE
                vTypeProgressLeftCoverBar.visibility = View.VISIBLE
                vTypeProgressRightCoverBar.visibility = View.VISIBLE
                // The right circle's visibility is not set here, so it keeps the value from the
                // layout or from an earlier call.
                vRightCircle.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Here both names take the appearance suffix and then the skin suffix, whereas
                    // the other branches give the non-"ph" names only the skin suffix.
                    val colorName = if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3" else "points_mall_primary_blue_color"
                    setColor(vRightCircle.context.getColorByName(colorName.addAppearanceSuffix().addSkinColorSuffix()) ?: 0)
                }

                ivRightCircleType.load(
                    OnlineResourceManager.staticMelnoVik("ic_points_mall_order_circle"))
                tvRightText.text = root.context.getString(StringRes.order_rejected)
                // This is a fixed opaque red that ignores both theme and appearance style, unlike
                // every other label colour in this method.
                tvRightText.setTextColor(Color.parseColor("#FF0000"))
                ivRightImg.load(
                    OnlineResourceManager.staticMelnoVik("img_points_mall_order_rejected_on"))
            }
            3 -> {
                when (productType) {
                    ProductType.ITEM -> {
                        // Only the left cover is shown. The centre step takes the primary colour,
                        // the tick icon without suffix and the "_on" image, while the right step
                        // keeps the light colour and the "_off" image.
                        vTypeProgressLeftCoverBar.visibility = View.VISIBLE
                        vTypeProgressRightCoverBar.visibility = View.GONE
                        vCenterCircle.visibility = View.VISIBLE
                        vCenterCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                vCenterCircle.context.getColorByName(
                                    if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                                    else "points_mall_primary_blue_color".addSkinColorSuffix()
                                ) ?: 0
                            )
                        }
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        // The tick icon here takes no appearance suffix, while the light-coloured
                        // branches add it in the "ph" theme.
                        ivCenterCircleType.load(
                            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_tick"))
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        tvCenterText.text = root.context.getString(StringRes.order_to_be_delivered)
                        // The centre label switches to the accented text colour, while the right
                        // label stays on the muted one.
                        tvCenterText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                            else "points_mall_secondary_text_color"
                        )
                        tvRightText.text = root.context.getString(StringRes.order_delivered)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gra"
                        )
                        ivCenterImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_to_be_delivered_on"))
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_delivered_off"))
                    }
                    // All covers and the centre circle are hidden, so a fund order under this
                    // status looks the same as under status 0.
                    ProductType.FUND -> {
                        vTypeProgressLeftCoverBar.visibility = View.GONE
                        vTypeProgressRightCoverBar.visibility = View.GONE
                        vCenterCircle.visibility = View.GONE
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        tvRightText.text = root.context.getString(StringRes.order_completed)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_completed_off"))
                    }
                    else -> { }
                }
            }
            4 -> {
                when (productType) {
                    ProductType.ITEM -> {
                        // Both covers are shown, and both circles take the primary colour with
                        // "_on" images. This is the only branch where every step of an item is
                        // drawn as reached.
                        vTypeProgressLeftCoverBar.visibility = View.VISIBLE
                        vTypeProgressRightCoverBar.visibility = View.VISIBLE
                        vCenterCircle.visibility = View.VISIBLE
                        vCenterCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                vCenterCircle.context.getColorByName(
                                    if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                                    else "points_mall_primary_blue_color".addSkinColorSuffix()
                                ) ?: 0
                            )
                        }
                        // The right circle's visibility is not set here, so it relies on an
                        // earlier state having made it visible.
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(
                                vRightCircle.context.getColorByName(
                                    if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                                    else "points_mall_primary_blue_color".addSkinColorSuffix()
                                ) ?: 0
                            )
                        }

                        ivCenterCircleType.load(
                            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_tick"))
                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik("ic_points_mall_order_circle"))

                        tvCenterText.text = root.context.getString(StringRes.order_to_be_delivered)
                        tvCenterText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                            else "points_mall_secondary_text_color"
                        )
                        // Both labels use the accented colour here, while every other item branch
                        // keeps the right label muted.
                        tvRightText.text = root.context.getString(StringRes.order_delivered)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()
                            else "points_mall_secondary_text_color"
                        )
                        ivCenterImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_to_be_delivered_on"))
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_delivered_on"))
                    }
                    ProductType.FUND -> {
                        // Fund orders under this status are drawn the same as under statuses 0 and
                        // 3: the completed label with the "_off" image and the light circle.
                        vTypeProgressLeftCoverBar.visibility = View.GONE
                        vTypeProgressRightCoverBar.visibility = View.GONE
                        vCenterCircle.visibility = View.GONE
                        vRightCircle.visibility = View.VISIBLE
                        vRightCircle.background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            if (AppearanceManager.currentTheme() == "ph") {
                                val colorName = "ph_blue_card_bg".addAppearanceSuffix()
                                setColor(
                                    vRightCircle.context.getColorByName(
                                        if (AppearanceManager.appearanceStyle() == AppearanceStyle.NIGHT) colorName.addSkinColorSuffix() else colorName
                                    ) ?: 0
                                )
                            } else {
                                vRightCircle.background = GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(vRightCircle.context.getColorByName("point_mall_primary_light_blue_color".addSkinColorSuffix()) ?: 0)
                                }
                            }
                        }

                        ivRightCircleType.load(
                            OnlineResourceManager.staticMelnoVik(
                                if (AppearanceManager.currentTheme() == "ph") "ic_points_mall_order_circle".addAppearanceSuffix() else
                                    "ic_points_mall_order_circle"
                            )
                        )

                        tvRightText.text = root.context.getString(StringRes.order_completed)
                        tvRightText.setTextColorByName(
                            if (AppearanceManager.currentTheme() == "ph") "ph_secondary_text".addAppearanceSuffix()
                            else "points_mall_reward_gray"
                        )
                        ivRightImg.load(
                            OnlineResourceManager.staticMelnoVik("img_points_mall_order_completed_off"))
                    }
                    else -> { }
                }
            }
            else -> { }
        }
    }
}
