/*
 * Holds the tabs as plain strings and marks the selected one by its text, so tabs with equal text
 * are marked together. A tap only reports the text; the mark moves only when the caller calls
 * selectTab.
 */
package adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R

/** A row of text tabs; a tap hands the tab's text to the listener, [selectTab] marks one. */
class TabAdapter : RecyclerView.Adapter<TabAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val tabs = mutableListOf<String>()
    private var selected: String? = null
    private var onTabClick: (String) -> Unit = {}

    fun setData(list: List<String>) {
        tabs.clear()
        tabs.addAll(list)
        // Keeps the previous selection if it is still in the new list; otherwise it selects the
        // first tab, or null for an empty list.
        if (selected !in tabs) selected = tabs.firstOrNull()
        notifyDataSetChanged()
    }

    fun setOnTabClickListener(listener: (String) -> Unit) {
        onTabClick = listener
    }

    fun selectTab(tab: String) {
        selected = tab
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        // 12 dp converted to pixels; the vertical padding is half of it.
        val pad = (12 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(pad, pad / 2, pad, pad / 2)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tab = tabs[position]
        holder.text.text = tab
        holder.text.isSelected = tab == selected
        // Resource 0 clears the background of an unselected tab.
        holder.text.setBackgroundResource(if (tab == selected) R.drawable.points_mall_chip_selected else 0)
        holder.text.setOnClickListener { onTabClick(tab) }
    }

    override fun getItemCount(): Int = tabs.size
}
