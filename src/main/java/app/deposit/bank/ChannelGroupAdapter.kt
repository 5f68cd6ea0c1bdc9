/*
 * Lists amount chips and keeps the picked state on the chip objects themselves. setSelected flags
 * only the chip that is the given instance, clearSelection unflags all of them, and each bind
 * copies isSelected onto the row. A tap only reports the chip to the listener and selects nothing.
 * Showing the choice takes a setSelected call from the caller.
 */
package app.deposit.bank

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.removeTrailingZeros
import app.databinding.ItemAmountChipBinding
import app.deposit.entity.AmountChip
import listener.PromotionCategoryListener

/** The quick amounts of a channel, each with the bonus (or fee) it brings; one can be picked. */
class ChannelGroupAdapter : RecyclerView.Adapter<ChannelGroupAdapter.ChipHolder>() {

    private val chips = mutableListOf<AmountChip>()
    private var listener: PromotionCategoryListener? = null

    fun setOnItemClickListener(listener: PromotionCategoryListener) {
        this.listener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<AmountChip>) {
        chips.clear()
        // The list holds references to the caller's chips. Flags set here are therefore seen
        // through the caller's objects too, and a chip passed in already selected shows as
        // selected.
        chips.addAll(list)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection() {
        chips.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelected(chip: AmountChip) {
        chips.forEach { it.isSelected = it === chip }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = chips.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipHolder =
        ChipHolder(ItemAmountChipBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val chip = chips[position]
        // A null amount sets null text, which the TextView shows as empty.
        holder.binding.tvChipAmount.text = chip.amount?.removeTrailingZeros()
        // Type 2 is a bonus, type 1 a fee (zero or less).
        holder.binding.tvChipExtra.text = if (chip.type == 2) "+" + chip.display else chip.display
        holder.binding.root.isSelected = chip.isSelected
        holder.binding.root.setOnClickListener {
            val index = holder.bindingAdapterPosition
            // The position is read when tapped, and a tap on a row with no known position is
            // dropped.
            if (index != RecyclerView.NO_POSITION) listener?.onItemSelected(chips[index])
        }
    }

    class ChipHolder(val binding: ItemAmountChipBinding) : RecyclerView.ViewHolder(binding.root)
}
