package holders

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.ui.common.component.UntouchableRecyclerView

/**
 * A rolling digit column of a jackpot counter: a vertical list of the digits 0 to 9, one digit
 * high, that shows one digit at a time ([showDigit]); each digit is a [BaseJackpotHolder] made by
 * [digitHolder].
 */
abstract class BaseRecyclerHolder {

    /** Makes the column's view, [height] px high; it calls [bindRecyclerView] on it. */
    abstract fun createRecyclerView(viewGroup: ViewGroup, height: Int): UntouchableRecyclerView

    /** Makes the holder of one digit of the column. */
    var digitHolder: () -> BaseJackpotHolder = { throw IllegalStateException("No digit holder") }

    private lateinit var recyclerView: RecyclerView

    /** Sets the column's list up: the digits top to bottom, the digit at position n being n. */
    protected fun bindRecyclerView(view: UntouchableRecyclerView) {
        recyclerView = view
        view.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        view.itemAnimator = null
        view.adapter = DigitAdapter()
    }

    /** Shows [digit] (0..9): the column's list is scrolled so that it stands at the top. */
    fun showDigit(digit: Int) {
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(digit, 0)
    }

    private class DigitViewHolder(val holder: BaseJackpotHolder, view: android.view.View) : RecyclerView.ViewHolder(view)

    private inner class DigitAdapter : RecyclerView.Adapter<DigitViewHolder>() {
        override fun getItemCount(): Int = 10

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DigitViewHolder {
            val holder = digitHolder()
            // Each digit is as high as the column, which JackpotListHolder sizes after binding.
            return DigitViewHolder(holder, holder.createView(parent, recyclerView.layoutParams.height))
        }

        override fun onBindViewHolder(holder: DigitViewHolder, position: Int) {
            holder.holder.setJackpotIcon(position.toString())
            holder.itemView.contentDescription = position.toString()
        }
    }
}
