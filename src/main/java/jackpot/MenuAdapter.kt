package jackpot

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.jackpot.JackpotDigitHolder
import app.jackpot.JackpotListHolder
import app.jackpot.JackpotSymbolHolder
import display.DensityUtils
import holders.BaseRecyclerHolder
import holders.BaseSymbolHolder
import holders.SymbolData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A jackpot amount as a row of rolling digits: one item per character, a digit column
 * ([JackpotListHolder] of [JackpotDigitHolder]s) for a digit and a separator
 * ([JackpotSymbolHolder]) for any other character. The row is laid out from its end (reverse
 * layout), so item 0 is the last character: a longer amount adds columns at the start while the
 * columns of the lower digits keep their place and roll on from the digit they show.
 * [refresh] rolls each column forward, one digit a step, to its digit; a column that already
 * shows it goes once round. The rolling runs in the scope that [scope] gives.
 */
class MenuAdapter(private val scope: () -> LifecycleCoroutineScope) : RecyclerView.Adapter<MenuAdapter.ItemHolder>() {

    private var mode = HomeFirstLevelMenuMode.Normal
    private var chars: List<String> = emptyList()

    /** The digit each column shows and the rounds it still goes, by item position (from the end). */
    private val shown = ArrayList<Int>()
    private val laps = ArrayList<Int>()

    private var rollJob: Job? = null

    /** The characters the row shows (when it has stopped rolling). */
    fun currentDigits(): List<String> = chars

    fun isRefreshing(): Boolean = rollJob?.isActive == true

    /**
     * Shows [digits], one character each. A column keeps the digit it shows until [refresh] rolls
     * it, or until the rolling under way when [keepRolling] carries on to the new digits.
     */
    fun update(mode: HomeFirstLevelMenuMode, digits: List<String>, keepRolling: Boolean) {
        val sameShape = mode == this.mode && digits.size == chars.size &&
            digits.indices.all { isDigit(digits[it]) == isDigit(chars[it]) }
        this.mode = mode
        chars = digits
        while (shown.size < digits.size) {
            shown.add(0)
            laps.add(0)
        }
        if (!keepRolling) rollJob?.cancel()
        if (sameShape) notifyItemRangeChanged(0, itemCount) else notifyDataSetChanged()
    }

    /** Shows nothing. */
    fun clear(mode: HomeFirstLevelMenuMode) {
        rollJob?.cancel()
        update(mode, emptyList(), false)
    }

    /** Rolls the columns to their digits. */
    fun refresh() {
        rollJob?.cancel()
        for (position in chars.indices) {
            laps[position] = if (target(position) == shown[position]) 1 else 0
        }
        rollJob = scope().launch {
            while (true) {
                delay(STEP_MS)
                var rolling = false
                for (position in chars.indices) {
                    val target = target(position) ?: continue
                    if (shown[position] == target) {
                        if (laps[position] == 0) continue
                        laps[position]--
                    }
                    shown[position] = (shown[position] + 1) % 10
                    notifyItemChanged(position, ROLL)
                    rolling = true
                }
                if (!rolling) break
            }
        }
    }

    /** Stops the rolling where it is. */
    fun pause() {
        rollJob?.cancel()
    }

    private fun charAt(position: Int): String = chars[chars.size - 1 - position]

    private fun target(position: Int): Int? = charAt(position).singleOrNull()?.digitToIntOrNull()

    private fun isDigit(c: String): Boolean = c.singleOrNull()?.isDigit() == true

    override fun getItemCount(): Int = chars.size

    override fun getItemViewType(position: Int): Int = if (isDigit(charAt(position))) TYPE_DIGIT else TYPE_SYMBOL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val height = (mode.digitHeightDp * DensityUtils.getDensity()).roundToInt()
        return if (viewType == TYPE_DIGIT) {
            val column = JackpotListHolder().apply { digitHolder = { JackpotDigitHolder() } }
            ItemHolder(column.createRecyclerView(parent, height), column, null)
        } else {
            val symbol = JackpotSymbolHolder()
            ItemHolder(symbol.createView(parent, height), null, symbol)
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val c = charAt(position)
        holder.column?.showDigit(shown[position])
        holder.symbol?.bindSymbol(SymbolData(c))
        holder.itemView.contentDescription = if (holder.column != null) shown[position].toString() else c
    }

    class ItemHolder(view: View, val column: BaseRecyclerHolder?, val symbol: BaseSymbolHolder?) : RecyclerView.ViewHolder(view)

    private companion object {
        const val TYPE_DIGIT = 1
        const val TYPE_SYMBOL = 2
        const val ROLL = "roll"

        /** The time a column takes to roll on by one digit. */
        const val STEP_MS = 50L
    }
}
