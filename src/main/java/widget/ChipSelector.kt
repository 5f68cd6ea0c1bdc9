package widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.fuzh.vnsx3.vnsxv3.R

/**
 * A row of stake chips. Tapping a chip selects or unselects it; the listener gets the chips
 * selected after each tap.
 */
class ChipSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    fun interface Listener {
        fun onSelectionChanged(selectorChipList: List<SelectorChip>)
    }

    var listener: Listener? = null

    val chips: List<SelectorChip> get() = (0 until childCount).mapNotNull { getChildAt(it) as? SelectorChip }

    /** Puts one chip per value; the first one starts selected. */
    fun setValues(values: List<Int>) {
        removeAllViews()
        values.forEachIndexed { index, value ->
            addView(SelectorChip(context, value).apply {
                setBackgroundResource(R.drawable.lottery_bet_chip)
                isSelected = index == 0
                setOnClickListener {
                    isSelected = !isSelected
                    listener?.onSelectionChanged(selectedChips())
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        listener?.onSelectionChanged(selectedChips())
    }

    fun selectedChips(): List<SelectorChip> = chips.filter { it.isSelected }
}
