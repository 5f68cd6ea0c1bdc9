/*
 * Shows menu entries as icon-and-title rows in a RecyclerView and runs an entry's onClick action
 * when its row is tapped. setData replaces the whole list. Each holder sets its icon size, title
 * margin and text size once, when it is created. After that, bind only loads the icon and sets the
 * title.
 */
package app.mine

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import d00.MenuItem
import fx.load
import ext.setMargins
import ext.setSize
import display.DensityUtils
import app.common.trackClick as onViewClicked
import com.fuzh.vnsx3.vnsxv3.databinding.ItemBinding
import kotlin.math.roundToInt

class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

    val items = mutableListOf<MenuItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setData(list: List<MenuItem>) {
        items.clear()
        items.addAll(list)
        // The list is replaced in full, so every visible row is rebound rather than diffed.
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            with(binding) {
                root.setOnClickListener { view -> onItemClick(view) }
                // Sizes scale with screen density: at density 2, 32 dp becomes 64 px.
                with(ivIcon) { setSize(dpToPx(32f), dpToPx(32f)) }
                with(tvTitle) {
                    setMargins(top = dpToPx(4f))
                    // Text size is given in raw pixels, 12 times density, so the user's font scale
                    // does not change it.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * DensityUtils.density())
                }
            }
        }

        private fun onItemClick(view: View) {
            // A holder that is being removed or is not yet laid out has no position, so its click
            // is ignored.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            onViewClicked(view)
            // The entry is looked up in items at click time, so the action run is the one for the
            // row's current position.
            items[bindingAdapterPosition].onClick.invoke()
        }

        fun bind(data: MenuItem) {
            binding.ivIcon.load(data.icon)
            binding.tvTitle.setText(data.title)
        }
    }
}

// Converts dp to whole pixels; a non-zero size below one pixel becomes one pixel.
private fun dpToPx(dp: Float): Int {
    val px = dp * DensityUtils.density()
    // For example, 0.4 px becomes 1 px, 0 stays 0, and 63.6 px rounds to 64.
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}
