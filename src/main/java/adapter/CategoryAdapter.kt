/*
 * Shows product categories as padded text chips and keeps at most one selected id. A tap toggles
 * that id, redraws every row, then calls the listener with the tapped item. setItems swaps the
 * list and keeps the selection only if its id is still present.
 */
package adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import model.ProductCategory

/** The points mall's category row: a tap picks a category (a second tap on it drops it again). */
class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private val items = mutableListOf<ProductCategory>()
    /**
     * Null means no chip is selected.
     */
    private var selectedId: Int? = null
    private var onSelected: (ProductCategory) -> Unit = {}

    fun setOnCategorySelected(listener: (ProductCategory) -> Unit) {
        onSelected = listener
    }

    fun setItems(list: List<ProductCategory>) {
        items.clear()
        items.addAll(list)
        // For example, if id 5 was selected and the new list lacks it, the selection resets to
        // null.
        if (list.none { it.id == selectedId }) selectedId = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        // 12dp is converted to pixels, and the vertical padding is half of it.
        val pad = (12 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(pad, pad / 2, pad, pad / 2)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = item.name
        holder.text.isSelected = item.id == selectedId
        // Resource 0 clears the background of a recycled holder that was once selected.
        holder.text.setBackgroundResource(if (item.id == selectedId) R.drawable.points_mall_chip_selected else 0)
        holder.text.setOnClickListener {
            // The listener also receives the item when this tap deselects it.
            selectedId = if (selectedId == item.id) null else item.id
            notifyDataSetChanged()
            onSelected(item)
        }
    }

    override fun getItemCount(): Int = items.size
}
