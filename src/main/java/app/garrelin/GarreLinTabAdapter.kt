/*
 * Feeds the free spins page's row of tabs, one per GarreLinStatus entry in declaration order, and
 * keeps the selected status and the count for each status. The page registers a click listener and
 * then submits counts. Each submit and each tap rebinds every tab and calls the listener with the
 * selected status, so the page reloads that status's list. The selection starts at UNUSED.
 */
package app.garrelin

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GarreLinStatus
import com.fuzh.vnsx3.vnsxv3.databinding.ItemGarreLinTabBinding

/** The free spins page's tabs, one per [GarreLinStatus], each with its count; a tap selects it. */
class GarreLinTabAdapter : RecyclerView.Adapter<GarreLinTabAdapter.TabHolder>() {

    private var counts: Map<GarreLinStatus, Int> = emptyMap()
    private var selected = GarreLinStatus.UNUSED
    private var onTabClick: (GarreLinStatus) -> Unit = {}

    fun setOnTabClick(listener: (GarreLinStatus) -> Unit) {
        onTabClick = listener
    }

    /** Shows the counts and refreshes the selected tab's list. */
    fun submitCounts(counts: Map<GarreLinStatus, Int>) {
        this.counts = counts
        notifyDataSetChanged()
        onTabClick(selected)
    }

    override fun getItemCount(): Int = GarreLinStatus.entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TabHolder(ItemGarreLinTabBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        val status = GarreLinStatus.entries[position]
        // A status missing from the map counts as zero. For example, 3 shows "title (3)" and 0
        // shows the bare title.
        val count = counts[status] ?: 0
        holder.binding.tvTab.text = if (count > 0) "${status.title} ($count)" else status.title
        holder.binding.tvTab.setTextColor(if (status == selected) Color.parseColor("#2C344D") else Color.parseColor("#8F95A8"))
        holder.binding.vIndicator.visibility = if (status == selected) android.view.View.VISIBLE else android.view.View.INVISIBLE
        // Tapping the tab that is already selected still calls the listener, so the same list
        // reloads.
        holder.binding.root.setOnClickListener {
            selected = status
            notifyDataSetChanged()
            onTabClick(status)
        }
    }

    class TabHolder(val binding: ItemGarreLinTabBinding) : RecyclerView.ViewHolder(binding.root)
}
