/*
 * Shows the tiles of one carousel page and tracks the picked tile by identity. setData replaces
 * the list and takes as picked the first entity whose isEnabled (its selected flag) is true.
 * updateSelection replaces that choice. Each bind marks its row when the row's item is that same
 * instance. Taps go to the listener with the item and position read at tap time.
 */
package app.deposit.bank

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemBankSelectBinding
import app.deposit.entity.BankEntity
import ext.loadImage
import com.fuzh.vnsx3.vnsxv3.R

/** The tiles of one carousel page: icon and title; the picked one shows selected. */
class BankSelectAdapter : RecyclerView.Adapter<BankSelectAdapter.ItemHolder>() {

    interface BankItemListener {
        fun onItemClick(entity: BankEntity, position: Int)
    }

    private val items = mutableListOf<BankEntity>()
    private var listener: BankItemListener? = null
    private var selected: BankEntity? = null

    fun setItemClickListener(listener: BankItemListener) {
        this.listener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<BankEntity>) {
        items.clear()
        items.addAll(list)
        // When no tile carries the flag, selected becomes null and no row shows as picked.
        selected = list.firstOrNull { it.isEnabled() }
        notifyDataSetChanged()
    }

    /** Shows [entity] as the picked tile (none when null). */
    @SuppressLint("NotifyDataSetChanged")
    fun updateSelection(entity: BankEntity?) {
        selected = entity
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(ItemBankSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        // The title is used when it is not empty. Otherwise the name is used, and a null name
        // gives empty text.
        holder.binding.tvBankName.text = item.title.ifEmpty { item.name ?: "" }
        holder.binding.ivBankIcon.loadImage(item.icon, R.drawable.ic_bank)
        holder.binding.tvHot.visibility = if (item.hot) android.view.View.VISIBLE else android.view.View.GONE
        // This is an identity check, so an equal but separate instance is not shown as picked.
        holder.binding.root.isSelected = item === selected
        holder.binding.root.setOnClickListener {
            // The position is read at tap time rather than captured at bind. An unknown position,
            // such as during a full refresh, makes the tap do nothing.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            listener?.onItemClick(items[index], index)
        }
    }

    class ItemHolder(val binding: ItemBankSelectBinding) : RecyclerView.ViewHolder(binding.root)
}
