package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.ShapeAppearanceModel
import click.ViewClickHelper
import databinding.TsPopupDepositItemBinding
import extensions.getColorIdentifier
import ext.setMargins
import ext.setSize
import ext.updateMargins
import ext.updateSize
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import display.DensityUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput.RechAct
import res.R
import app.appearance.ThemeManager

// Scales a dp value by the screen density and returns it as the requested number type;
// positive values below one pixel are raised to one before rounding.
private inline fun <reified T : Number> Int.toDimen(): T =
    (DensityUtils.getDensity() * this).toDimenValue()

/**
 * Float and Double results are returned unrounded. Int and Long results lift any value strictly
 * between 0 and 1 pixel to 1, so a thin but non-zero size never rounds away to 0. For example,
 * 0.4f becomes 1, while 0f and negative values are rounded as they are.
 */
private inline fun <reified T : Number> Float.toDimenValue(): T = when (T::class) {
    Float::class -> this as T
    Double::class -> toDouble() as T
    Int::class -> (if (this > 0f && this < 1f) 1f else this).roundToInt() as T
    Long::class -> (if (this > 0f && this < 1f) 1f else this).roundToLong() as T
    else -> throw IllegalStateException("Type not supported")
}

/**
 * This is the Double form of the dp conversion, used for fractional dp such as the 0.6 divider
 * height. At density 3.0 that gives 1.8, which rounds to 2 px. At density 0.5 it gives 0.3, which
 * is lifted to 1 px instead of 0.
 */
private inline fun <reified T : Number> Double.toDimen(): T {
    val value = DensityUtils.getDensity() * this
    return when (T::class) {
        Float::class -> value.toFloat() as T
        Double::class -> value as T
        Int::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToInt() as T
        Long::class -> (if (value > 0.0 && value < 1.0) 1.0 else value).roundToLong() as T
        else -> throw IllegalStateException("Type not supported")
    }
}

class DepositDiscountComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Reports a selection by section and row.
     */
    interface SelectionListener {
        fun onItemSelected(section: Int, row: Int)
    }
    var listener: SelectionListener? = null

    /**
     * The default does nothing, so callers may invoke it without a null check.
     */
    var clickHandler: (RechAct, Int) -> Unit = { _, _ -> }

    class DiscountAdapter(val columns: Int, private val items: List<RechAct>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Receives item-level events from the discount list rows. Positions are adapter positions
         * except in onDetailClicked, which receives discountIndex.
         */
        interface AdapterCallback {
            fun onPrizeSelected(act: RechAct, type: String)
            fun onItemChecked(act: RechAct, position: Int)
            fun onDetailClicked(act: RechAct, position: Int)
            fun onItemExpanded(position: Int, defaultH: Int)
        }

        private var listener: AdapterCallback? = null
        var depositAmount: String? = null

        var selectedPosition: Int = 0

        inner class DiscountViewHolder2(val mBinding: TsPopupDepositItemBinding) :
            RecyclerView.ViewHolder(mBinding.root) {
            init {
                mBinding.container.updateMargins(
                    12.toDimen<Int>(),
                    8.toDimen<Int>(),
                    12.toDimen<Int>()
                )
                mBinding.container.minHeight = 92.toDimen<Int>()

                // Configure check area
                val checkPadding = 8.toDimen<Int>()
                mBinding.checkArea.setPadding(checkPadding, checkPadding, checkPadding, checkPadding)
                // Listeners are set once per holder. The item is looked up at click time because
                // recycled holders show different positions.
                mBinding.checkArea.setOnClickListener { view -> onItemClick(this@DiscountAdapter, view) }
                mBinding.labelArea.setOnClickListener { view -> onLabelClick(this@DiscountAdapter, view) }

                // Configure check icon
                val size = 16.toDimen<Int>()
                mBinding.checkImage.setSize(size, size)
                // Only the "ph" skin builds the check state list in code. Every other skin uses
                // the check-state resource.
                if (ThemeManager.currentTheme() == "ph") {
                    val checkDrawable = n.d_2().apply {
                        // Unchecked state - circle with stroke
                        val uncheckedDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            cornerRadius = 16.toDimen<Float>()
                            setStroke(
                                1.toDimen<Int>(),
                                mBinding.checkImage.context.getColorIdentifier("ph_select_box".addAppearanceSuffix()) ?: 0
                            )
                            setColor(
                                mBinding.checkImage.context
                                    .getColorIdentifier("ph_theme_skin_design_2".addAppearanceSuffix().addSkinColorSuffix()) ?: 0
                            )
                        }
                        // The negated attribute matches the unselected state. The selected entry
                        // is added below.
                        i(intArrayOf(-android.R.attr.state_selected), uncheckedDrawable)

                        // Checked state - colored circle with checkmark
                        val circleDrawable = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            cornerRadius = 16.toDimen<Float>()
                            setColor(
                                mBinding.checkImage.context
                                    .getColorIdentifier("ph_theme_skin_design_3".addAppearanceSuffix().addSkinColorSuffix()) ?: 0
                            )
                        }
                        val checkIcon = k1.a_2.d(
                            mBinding.checkImage.context, R.drawable.ic_check_mark
                        )

                        // The inset fractions are relative to the drawable bounds. At the 16 dp
                        // icon size the check mark sits 5 dp from the left, top and bottom and 4
                        // dp from the right.
                        val checkedDrawable = LayerDrawable(
                            arrayOf<Drawable>(
                                circleDrawable,
                                InsetDrawable(
                                    checkIcon,
                                    0.3125f, 0.3125f, 0.25f, 0.3125f // left, top, right, bottom 方向的 inset
                                )
                            )
                        )
                        i(intArrayOf(android.R.attr.state_selected), checkedDrawable)
                    }
                    mBinding.checkImage.setImageDrawable(checkDrawable)
                } else {
                    mBinding.checkImage.setImageResource(R.drawable.ic_check_state)
                }

                // Configure cover
                val coverSize = 76.toDimen<Int>()
                mBinding.cover.setSize(coverSize, coverSize)
                mBinding.cover.updateMargins(8.toDimen<Int>())
                val shapeAppearance = ShapeAppearanceModel.builder()
                val cornerRadius = 4.toDimen<Float>()
                shapeAppearance.q(0, cornerRadius)
                mBinding.cover.shapeAppearanceModel = shapeAppearance.build()

                // Configure award text
                mBinding.rlInfoButtonLayout.updateMargins(top = 9.toDimen<Int>())
                mBinding.awardText.apply {
                    setPadding(
                        6.toDimen<Int>(),
                        2.toDimen<Int>(),
                        6.toDimen<Int>(),
                        2.toDimen<Int>()
                    )
                    // The size is already converted to pixels by toDimen, so PX avoids scaling it
                    // a second time as SP would.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.toDimen<Float>())
                    DensityUtils.setFontWeight(this, 400)
                }

                // Configure info button
                mBinding.ivInfoButton.setSize(12.toDimen<Int>(), 12.toDimen<Int>())

                // Configure info row
                mBinding.infoRow.setMargins(
                    8.toDimen<Int>(),
                    8.toDimen<Int>(),
                    8.toDimen<Int>(),
                    8.toDimen<Int>()
                )

                // Configure detail row
                mBinding.detailRow.updateMargins(
                    12.toDimen<Int>(),
                    12.toDimen<Int>(),
                    12.toDimen<Int>()
                )

                // Configure divider
                mBinding.divider.updateSize(height = 0.6.toDimen<Int>())
                mBinding.divider.updateMargins(top = 16.toDimen<Int>())

                // Configure info subtitle
                mBinding.infoSubtitle.apply {
                    DensityUtils.setFontWeight(this, 400)
                    setMargins(
                        12.toDimen<Int>(),
                        12.toDimen<Int>(),
                        12.toDimen<Int>(),
                        16.toDimen<Int>()
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 11.toDimen<Float>())
                }

                // Configure arrow icon
                mBinding.arrowIcon.setSize(22.toDimen<Int>(), 22.toDimen<Int>())

                // Configure amount text
                mBinding.amountText.apply {
                    updateSize(height = 16.toDimen<Int>())
                    updateMargins(
                        top = 2.toDimen<Int>(),
                        right = 9.toDimen<Int>()
                    )
                    setPadding(4.toDimen<Int>(), 0, 4.toDimen<Int>(), 0)
                    DensityUtils.setFontWeight(this, 510)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.toDimen<Float>())
                }

                // Configure action text
                mBinding.actionText.apply {
                    updateSize(height = 16.toDimen<Int>())
                    updateMargins(
                        4.toDimen<Int>(),
                        11.toDimen<Int>()
                    )
                    DensityUtils.setFontWeight(this, 400)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.toDimen<Float>())
                }

                // Configure chevron
                mBinding.chevron.setSize(16.toDimen<Int>(), 16.toDimen<Int>())

                // 设置点击事件
                mBinding.itemLayout.setOnClickListener { view -> onInfoButtonClick(this@DiscountAdapter, view) }
            }

            // 获取金额
            var amount: String? = null

            // Award name text
            var awardText: String? = null
            var infoSubtitle: String? = null

            // 按钮文本
            var actionText: String? = null

            /**
             * Stays 0 unless it is assigned after binding.
             */
            var discountIndex: Int = 0

            private fun onItemClick(adapter: DiscountAdapter, view: View) {
                // NO_POSITION means the holder is not bound to an adapter position, for example
                // while it is being removed. The click is ignored then.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return

                ViewClickHelper.onViewClicked(view)

                // The position is captured once so the same index is used for the item lookup and
                // both callbacks. getOrNull drops the click if the list no longer holds that
                // index.
                val bindingPosition = bindingAdapterPosition
                val act = adapter.items.getOrNull(bindingPosition) ?: return
                // 回调 item 点击事件
                adapter.listener?.onItemChecked(act, bindingPosition)

                // act.checked is read before clearChecked runs, so the branch follows the state at
                // tap time. The new value is then written explicitly after the clear.
                if (act.checked) {
                    // 取消选中状态
                    adapter.clearChecked()
                    act.checked = false
                } else {
                    // 设置为选中状态
                    adapter.clearChecked()
                    act.checked = true
                }

                // Every row is rebound, because clearChecked may have changed items other than the
                // tapped one.
                adapter.notifyDataSetChanged()

                // Expansion is reported only when the item ends up checked. The height passed is
                // itemView's current height, read right after the rebind request.
                if (act.checked) {
                    adapter.listener?.onItemExpanded(
                        bindingPosition,
                        itemView.height
                    )
                }
            }

            private fun onLabelClick(adapter: DiscountAdapter, view: View) {
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
                ViewClickHelper.onViewClicked(view)
                val item = adapter.items.getOrNull(bindingAdapterPosition) ?: return
                // A null amount is passed as an empty string, so the callback never receives null.
                adapter.listener?.onPrizeSelected(item, amount ?: "")
            }

            private fun onInfoButtonClick(adapter: DiscountAdapter, view: View) {
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return

                ViewClickHelper.onViewClicked(view)

                val act = adapter.items.getOrNull(bindingAdapterPosition) ?: return

                // This passes discountIndex, not the adapter position, so the value set on the
                // holder is what the callback receives.
                adapter.listener?.onDetailClicked(
                    act,
                    discountIndex
                )
            }
        }
    }
}
