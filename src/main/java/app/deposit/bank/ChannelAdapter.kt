/*
 * Draws count dots and marks the one at current as selected. setCount resets the mark to the first
 * dot and redraws everything, and selectIndex moves the mark. An index outside 0 until count
 * leaves every dot unmarked.
 */
package app.deposit.bank

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemChannelIndicatorBinding

/** The page dots under a paged carousel: one per page, the current one selected. */
class ChannelAdapter : RecyclerView.Adapter<ChannelAdapter.DotHolder>() {

    private var count = 0
    private var current = 0

    @SuppressLint("NotifyDataSetChanged")
    fun setCount(count: Int) {
        this.count = count
        // A new count always restarts at the first dot. For example, setCount(3) marks dot 0 even
        // if dot 2 was marked before.
        current = 0
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectIndex(index: Int) {
        current = index
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DotHolder =
        DotHolder(ItemChannelIndicatorBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: DotHolder, position: Int) {
        holder.binding.vDot.isSelected = position == current
    }

    class DotHolder(val binding: ItemChannelIndicatorBinding) : RecyclerView.ViewHolder(binding.root)
}
