/*
 * Shows a row of fixed-size bet chips as TextViews, tracks one selected position and reports the
 * tapped chip's value through onItemClick. replaceChips fills the list, and selectChip or a tap
 * moves the selection. Each change triggers a rebind, where the selected chip gets 5dp top padding
 * and the others get 10dp. The starting selection is -1 (none) when ThemeManager.currentTheme() is
 * "cn" and 0 otherwise.
 */
package org.sytavik.wbpalmstar.uex11818.ui.game.live.bet

import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.appearance.ThemeManager
import app.common.DimenUtils as SizeUtils
import fx.applyPadding as setPaddingTop
import ext.setSize
import or.setFontWeight

/**
 * chipWidth and chipHeight fix every chip's size; padding is applied only when non-null;
 * onItemClick gets the tapped chip's value, or 0 if that position has no data.
 */
class BetChipsAdapter(
    private val chipWidth: Int,
    private val chipHeight: Int,
    private val padding: Rect?,
    private val onItemClick: ((Int) -> Unit)
) : RecyclerView.Adapter<BetChipsAdapter.ChipViewHolder>() {

    /** 单个下注筹码信息 */
    data class BetChipData(
        val value: Int,        // 数值型数据，点击时回调
        val bgResId: Int,      // 背景资源 ID
        val text: String? = null,  // 可选的文本数据，用于显示
        val textColor: Int? = null, // 可选的文本颜色
    )

    /**
     * The holder is inner so its click handler can read and change the adapter's selectedIndex and
     * chips; fixed styling is set once here rather than on every bind.
     */
    inner class ChipViewHolder(tvChip: TextView) : RecyclerView.ViewHolder(tvChip) {
        val chipView: TextView = tvChip

        init {
            // 设置 TextView 的固定尺寸
            chipView.setSize(chipWidth, chipHeight)
            // 设置字重
            chipView.setFontWeight(700)
            chipView.gravity = Gravity.CENTER
            chipView.includeFontPadding = false
            // 设置 padding
            padding?.let {
                chipView.setPadding(it.left, it.top, it.right, it.bottom)
            }
            // 设置文本大小 15sp，并允许自动缩放
            chipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            // Text starts at 15sp and can shrink in 1sp steps down to 1sp so longer labels fit the
            // fixed chip size.
            chipView.setAutoSizeTextTypeUniformWithConfiguration(
                1,
                15,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
            // 初始状态：无选中
            if (ThemeManager.currentTheme() == "cn" && selectedIndex == -1) {
                if (chipView.isAttachedToWindow) {
                    chipView.setPaddingTop(top = SizeUtils.dp2px(10))
                } else {
                    chipView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            chipView.removeOnAttachStateChangeListener(this)
                            chipView.setPaddingTop(top = SizeUtils.dp2px(10))
                        }

                        override fun onViewDetachedFromWindow(v: View) {}
                    })
                }
            }
            chipView.setOnClickListener {
                // A position of -1 means the holder is no longer bound, so the tap is ignored.
                if (bindingAdapterPosition == -1) return@setOnClickListener
                val lastSelectedIndex = selectedIndex
                selectedIndex = bindingAdapterPosition
                // 触发点击回调，传入选中项的数值
                val betValue = chips.getOrNull(selectedIndex)?.value ?: 0
                onItemClick(betValue)

                // Both the old and the new positions are rebound so their top padding swaps
                // between 10dp and 5dp.
                notifyItemChanged(lastSelectedIndex)
                notifyItemChanged(selectedIndex)
            }
        }
    }

    private val chips = mutableListOf<BetChipData>()

    // 当前选中索引，无选中时为 -1
    private var selectedIndex = if (ThemeManager.currentTheme() == "cn") -1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        return ChipViewHolder(TextView(parent.context))
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        val chipView = holder.chipView

        // 按选中状态调整顶部内边距
        if (chipView.isAttachedToWindow) {
            // Example: with selectedIndex 2, position 2 gets 5dp and position 0 gets 10dp.
            chipView.setPaddingTop(top = SizeUtils.dp2px(if (selectedIndex == position) 5 else 10))
        } else {
            // If the view is not yet attached, padding waits for the first attach; the listener
            // then removes itself so it runs once.
            chipView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    chipView.removeOnAttachStateChangeListener(this)
                    chipView.setPaddingTop(top = SizeUtils.dp2px(if (selectedIndex == position) 5 else 10))
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }

        // 获取当前下注筹码数据
        val chip = chips.getOrNull(position) ?: return
        // Reached only when the position has data; a null textColor keeps the view's previous
        // color.
        chipView.setBackgroundResource(chip.bgResId)
        chipView.text = chip.text
        chip.textColor?.let { chipView.setTextColor(it) }
    }

    override fun getItemCount() = chips.size

    fun selectChip(index: Int) {
        // Outside the "cn" theme an out-of-range index is ignored; under it any index, including
        // -1, is stored.
        if (ThemeManager.currentTheme() != "cn") {
            if (index < 0 || index >= chips.size) return
        }
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * 替换下注筹码列表
     * @param list 下注筹码数据列表，每个元素包含数值型数据、背景资源ID和可选的文本数据
     */
    fun replaceChips(list: List<BetChipData>) {
        // selectedIndex is kept, so the same position stays selected in the new list.
        chips.clear()
        chips.addAll(list)

        notifyDataSetChanged()
    }
}
