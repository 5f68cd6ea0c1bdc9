/*
 * Lists free-spin records, binding each row's name, firm, spin count and expiry, with one click
 * callback shared by every row. submitItems replaces the list and the grey flag together, then
 * redraws all rows.
 */
package app.garrelin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GarreLinData
import com.fuzh.vnsx3.vnsxv3.databinding.ItemGarreLinBinding

/** The free spins of one tab; used and expired ones are greyed ([submitItems]'s isEnabled). */
class GarreLinAdapter : RecyclerView.Adapter<GarreLinAdapter.ItemHolder>() {

    private var items: List<GarreLinData> = emptyList()
    private var greyed = false
    private var onItemClick: (GarreLinData) -> Unit = {}

    fun setOnItemClick(listener: (GarreLinData) -> Unit) {
        onItemClick = listener
    }

    fun submitItems(items: List<GarreLinData>, isEnabled: Boolean) {
        this.items = items
        greyed = isEnabled
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(ItemGarreLinBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.binding.run {
            tvName.text = item.name
            // A null firm name falls back to the firm code.
            tvFirm.text = item.firmName ?: item.firmCode
            // A null spin count shows as "0 spins".
            tvSpins.text = "${item.spinCount ?: 0} spins"
            tvExpire.text = item.expireTime.orEmpty()
            // Every row uses the flag from the last submitItems call: half opacity when it was
            // true.
            root.alpha = if (greyed) 0.5f else 1f
            // The listener holds the item bound here, so it is replaced on rebind.
            root.setOnClickListener { onItemClick(item) }
        }
    }

    class ItemHolder(val binding: ItemGarreLinBinding) : RecyclerView.ViewHolder(binding.root)
}
