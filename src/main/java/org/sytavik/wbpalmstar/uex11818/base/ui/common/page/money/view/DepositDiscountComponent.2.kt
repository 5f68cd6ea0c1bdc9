package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.ShapeAppearanceModel
import fx.ResourceUtils
import fx.ViewUtils
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import app.appearance.ThemeManager as AppearanceManager
import res.AppDrawables
import zo.ItemDepositPromotionBinding
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class DepositDiscountComponent(context: Context) : ConstraintLayout(context) {

    var discounts: List<Any> = ArrayList()

    interface SelectionListener {
        fun onItemSelected(index: Int, subIndex: Int)
    }

    class DiscountAdapter(val columns: Int, val items: List<Any>) : RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder>() {
        /**
         * It starts at -1, which is outside any adapter position.
         */
        var selectedPosition: Int = -1
        var depositAmount: String? = null
        var listener: AdapterCallback? = null

        inner class DiscountViewHolder(val binding: ItemDepositPromotionBinding) : RecyclerView.ViewHolder(binding.root) {
            var label: String? = null
            var index: Int = 0

            init {
                val itemLayout = binding.itemLayout
                ViewUtils.setMargins(itemLayout, 12f.dpToPx<Int>(), 8f.dpToPx<Int>(), 12f.dpToPx<Int>())
                itemLayout.minHeight = 92f.dpToPx<Int>()

                // The padding enlarges the clickable area of the divider by 8 dp on every side.
                val padding = 8f.dpToPx<Int>()
                binding.divider.setPadding(padding, padding, padding, padding)
                binding.divider.setOnClickListener {
                    onCheckClick(this, this@DiscountAdapter, it)
                }
                binding.detailArea.setOnClickListener {
                    onDetailClick(this, this@DiscountAdapter, it)
                }

                val checkIcon = binding.checkIcon
                ViewUtils.setSize(checkIcon, 16f.dpToPx<Int>(), 16f.dpToPx<Int>())
                if (AppearanceManager.currentTheme() == "ph") {
                    // Unselected: outlined circle; selected: filled circle with an inset check mark
                    val checkDrawable = n.d_2()
                    checkDrawable.i(intArrayOf(-android.R.attr.state_selected), GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        cornerRadius = 16f.dpToPx<Float>()
                        setStroke(
                            1f.dpToPx<Int>(),
                            ResourceUtils.getColorByName(checkIcon.context, addAppearanceSuffix("ph_select_box")) ?: 0
                        )
                        setColor(
                            ResourceUtils.getColorByName(
                                checkIcon.context,
                                addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2"))
                            ) ?: 0
                        )
                    })
                    checkDrawable.i(
                        intArrayOf(android.R.attr.state_selected),
                        LayerDrawable(
                            arrayOf<Drawable>(
                                GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    cornerRadius = 16f.dpToPx<Float>()
                                    setColor(
                                        ResourceUtils.getColorByName(
                                            checkIcon.context,
                                            addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_3"))
                                        ) ?: 0
                                    )
                                },
                                InsetDrawable(
                                    k1.a_2.d(checkIcon.context, AppDrawables.checkMarkIcon),
                                    0.3125f, 0.3125f, 0.25f, 0.3125f
                                )
                            )
                        )
                    )
                    checkIcon.setImageDrawable(checkDrawable)
                } else {
                    checkIcon.setImageResource(AppDrawables.checkboxIcon)
                }

                val voucherImage = binding.voucherImage
                ViewUtils.setSize(voucherImage, 76f.dpToPx<Int>(), 76f.dpToPx<Int>())
                ViewUtils.setMargins(voucherImage, 8f.dpToPx<Int>())
                // Corner family 0 is ROUNDED, so all four corners get a 4 dp radius.
                voucherImage.shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCorners(0, 4f.dpToPx<Float>()).build()

                ViewUtils.setMargins(binding.rlInfoButtonLayout, top = 9f.dpToPx<Int>())

                val tagText = binding.tagText
                tagText.setPadding(6f.dpToPx<Int>(), 2f.dpToPx<Int>(), 6f.dpToPx<Int>(), 2f.dpToPx<Int>())
                // The size is given in raw pixels converted from dp, so the text ignores the
                // system font-scale setting.
                tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dpToPx<Float>())
                DensityUtils.setFontWeight(tagText, 400)

                ViewUtils.setSize(binding.ivInfoButton, 12f.dpToPx<Int>(), 12f.dpToPx<Int>())

                ViewUtils.setMargins(
                    binding.contentLayout,
                    8f.dpToPx<Int>(), 8f.dpToPx<Int>(), 8f.dpToPx<Int>(), 8f.dpToPx<Int>()
                )

                ViewUtils.setMargins(binding.footerLayout, 12f.dpToPx<Int>(), 12f.dpToPx<Int>(), 12f.dpToPx<Int>())

                val separator = binding.separator
                // The 0.6 dp height relies on the 1 px floor in dpToPx, so on low-density screens
                // it never collapses to 0.
                ViewUtils.setSize(separator, height = 0.6.dpToPx<Int>())
                ViewUtils.setMargins(separator, top = 16f.dpToPx<Int>())

                val descriptionText = binding.descriptionText
                DensityUtils.setFontWeight(descriptionText, 400)
                ViewUtils.setMargins(
                    descriptionText,
                    12f.dpToPx<Int>(), 12f.dpToPx<Int>(), 12f.dpToPx<Int>(), 16f.dpToPx<Int>()
                )
                // As with the tag text, the pixel size means this text does not follow the user's
                // font scale.
                descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11f.dpToPx<Float>())
            }
        }

    }
}

// Scales a dp value by the screen density and returns it as the requested number type;
// integral results between 0 and 1 px are raised to 1.
private inline fun <reified T : Number> Float.dpToPx(): T {
    // Integral results between 0 and 1 px are raised to 1 so hairline sizes stay visible. At
    // density 1.5, 0.6 dp gives 0.9 px, which becomes 1 instead of rounding to 0. At density 3 it
    // gives 1.8 px, which rounds to 2. Zero and negative inputs are left as they are.
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> (if (px > 0f && px < 1f) 1f else px).roundToInt() as T
        Long::class -> (if (px > 0f && px < 1f) 1f else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

/**
 * This is the Double variant of the same conversion, with the same 1 px floor. It is used for
 * fractional literals such as the 0.6 dp separator.
 */
private inline fun <reified T : Number> Double.dpToPx(): T {
    val px = DensityUtils.density() * this
    return when (T::class) {
        Float::class -> px.toFloat() as T
        Double::class -> px as T
        Int::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToInt() as T
        Long::class -> (if (px > 0.0 && px < 1.0) 1.0 else px).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}
