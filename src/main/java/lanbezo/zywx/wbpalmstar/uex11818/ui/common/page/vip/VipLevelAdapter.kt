/*
 * Holds the VIP level rows and the selected position. setData and select both redraw every row.
 * Each row's click reports its current position to onSelect and leaves the actual selection to
 * whoever handles it.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.ItemVipLevelBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipPrivilege

/** The VIP page's row of levels; the selected one is marked, a tap hands its position to [onSelect]. */
class VipLevelAdapter : RecyclerView.Adapter<VipLevelAdapter.Holder>() {

    class Holder(val binding: ItemVipLevelBinding) : RecyclerView.ViewHolder(binding.root)

    private val items = mutableListOf<VipPrivilege>()
    /**
     * -1 means no row is selected.
     */
    var selectedPosition = -1
        private set
    var onSelect: ((Int) -> Unit)? = null

    fun setData(list: List<VipPrivilege>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns null for any position outside the list, including -1.
     */
    fun getItem(position: Int): VipPrivilege? = items.getOrNull(position)

    fun select(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVipLevelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.tvLevelName.text = item.vipName ?: "VIP${item.vipId}"
        holder.binding.root.isSelected = position == selectedPosition
        // The position is read at tap time, so it stays right after the list changes. It can be
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.binding.root.setOnClickListener { onSelect?.invoke(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
