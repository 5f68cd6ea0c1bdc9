/*
 * Shows a list of service entries and reports taps on them. setData replaces the whole list. Each
 * row is laid out and styled by the SpacingLayout when it is inflated, and binding only fills the
 * name and the click. A tap passes that row's serviceUrl to onSelect.
 */
package app.contact

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.databinding.ItemContactBinding

/**
 * The service choice's rows: each shows its name beside the service avatar, laid out and styled by
 * [manager]; a tap hands the row's link to [onSelect].
 */
class ContactAdapter(
    private val manager: SpacingLayout,
    private val onSelect: (String) -> Unit,
) : RecyclerView.Adapter<ContactAdapter.Holder>() {

    private val items = mutableListOf<ServiceSelectData>()

    class Holder(val binding: ItemContactBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(list: List<ServiceSelectData>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemContactBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Layout and avatar styling run once per inflated row, not on every bind, because a
        // recycled holder keeps the styling it already has.
        manager.layoutContactItem(binding.root, binding.ivIcon, binding.tvContact)
        manager.styleAvatar(binding.ivIcon)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.tvContact.text = item.name
        // The lambda captures the item of this bind, so a recycled row always reports the link of
        // the item it was last bound to.
        holder.binding.root.setOnClickListener { onSelect(item.serviceUrl) }
    }

    override fun getItemCount(): Int = items.size
}
