/*
 * Rows are plain TextViews built in code. Selection is held as a label string and compared on each
 * bind. A tap only reports the label, so the host must call setSelected for the highlight to move.
 */
package redeem

import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import display.DensityUtils
import fx.ViewUtils

/**
 * The redemption history's status list (the drop-down under the title card): one row per status
 * label; a tap hands the label to the listener, the selected one is shown bold in the accent colour.
 */
class StatusTabAdapter : RecyclerView.Adapter<StatusTabAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val items = mutableListOf<String>()
    /**
     * Set to the first label by the first setData and changed only by setSelected, never by a tap.
     */
    private var selected: String? = null
    private var listener: ((String) -> Unit)? = null

    fun setData(data: List<String>) {
        items.clear()
        items.addAll(data)
        // Only when nothing is selected yet, so reloading keeps the earlier choice even when the
        // new list no longer contains it; then no row is bold.
        if (selected == null) selected = data.firstOrNull()
        notifyDataSetChanged()
    }

    fun setSelected(status: String) {
        selected = status
        notifyDataSetChanged()
    }

    fun setOnStatusSelected(block: (String) -> Unit) {
        listener = block
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 10 dp of vertical padding, converted to pixels with the screen density.
            val pad = (DensityUtils.density() * 10).toInt()
            setPadding(0, pad, 0, pad)
            // The size is set in pixels as 14 times the density, so it follows screen density but
            // not the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.density() * 14)
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val label = items[position]
        holder.text.text = label
        val isSelected = label == selected
        holder.text.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        // Colours are looked up by resource name through ViewUtils.
        ViewUtils.textColor(holder.text, if (isSelected) "points_mall_primary_blue_color" else "points_mall_secondary_text_color")
        holder.text.setOnClickListener { listener?.invoke(label) }
    }

    override fun getItemCount(): Int = items.size
}
