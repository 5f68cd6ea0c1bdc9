/*
 * Shows promotion categories as a RecyclerView list of selectable chips, each with an optional
 * remote icon and a label. A config flag picks one of two row layouts (horizontal or vertical),
 * and both holder classes size their views in code from dp values. setData replaces the whole
 * list, while a tap goes through updateSelection, which stores the chosen id and sends a Boolean
 * payload to every row. Rows then only toggle their selected state instead of rebinding fully, and
 * the listener receives the tapped category.
 */
package promotion

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import bp.PromotionCategoryListener

import com.fuzh.vnsx3.vnsxv3.databinding.PromotionImageItemBinding
import com.fuzh.vnsx3.vnsxv3.databinding.PromotionImageVerticalItemBinding

import ext.loadImage
import ext.setMargins
import ext.setSize

import kotlin.math.roundToInt

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionImageCategory

import display.density
import or.setFontWeight

// Converts dp to px; positive values below one pixel are rounded up to 1px.
private fun dpToPx(dp: Int): Int {
    // For example, 12dp at a density of 2.75 gives 33.0 and rounds to 33px.
    val px = dp * density()
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

class PromotionCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Typed as Any, but every bind and updateSelection casts each element to
     * PromotionImageCategory, so setData must receive only that type or a ClassCastException
     * follows.
     */
    private val items = mutableListOf<Any>()

    private var listener: PromotionCategoryListener<PromotionImageCategory>? = null

    fun setListener(listener: PromotionCategoryListener<PromotionImageCategory>) {
        this.listener = listener
    }
    /**
     * The setData method never resets this field, so a category in a new list with the same id
     * still shows as selected.
     */
    private var selectedId: Long? = null

    override fun getItemViewType(position: Int): Int {
        // The flag is read again on every call and ignores position, so all rows share one type: 1
        // for the vertical layout, 0 for the horizontal one.
        return if (AppConfigManager.isPromotionCategoryVertical) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            VerticalViewHolder(PromotionImageVerticalItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            HorizontalViewHolder(PromotionImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HorizontalViewHolder) {
            holder.bind(items[position] as PromotionImageCategory)
        } else if (holder is VerticalViewHolder) {
            holder.bind(items[position] as PromotionImageCategory)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // The only payload ever queued is the Boolean from updateSelection, so the last (newest)
            // one is read as the new selected state. An empty list means a full rebind.
            val isSelected = payloads.last() as Boolean
            if (holder is HorizontalViewHolder) {
                holder.setSelected(isSelected)
            } else if (holder is VerticalViewHolder) {
                holder.setSelected(isSelected)
            }
        }
    }

    /**
     * Full replace with no diffing: every visible row is rebound and its icon is loaded again.
     */
    fun setData(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    private fun updateSelection(newId: Long?) {
        this.selectedId = newId
        items.forEachIndexed { index, item ->
            val category = item as PromotionImageCategory
            val isSelected = newId == category.id
            // Example: with ids 5, 7, 9 and a tap on 7, rows get payloads false, true, false, so
            // the old selection is cleared in the same pass.
            notifyItemChanged(index, isSelected)
        }
    }

    inner class HorizontalViewHolder(private val binding: PromotionImageItemBinding) : RecyclerView.ViewHolder(binding.getRoot()) {


        init {
            val view = binding.getRoot()
            // Sizes are set once per holder in init, not per bind, so every reused row keeps them.
            view.setSize(height = dpToPx(32))
            view.setPadding(dpToPx(12), 0, dpToPx(12), 0)
            view.setMargins(left = dpToPx(8), top = dpToPx(12))
            binding.icon.setSize(dpToPx(16), dpToPx(16))
            binding.tv.setMargins(left = dpToPx(4))
            // Passing pixels computed from density sets the size as 12dp, so the label does not
            // follow the system font scale the way sp would.
            binding.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * density())
            binding.tv.setFontWeight(510)
        }

        fun bind(category: PromotionImageCategory) {

            // The root and the label both get the selected state, so each can style itself for it.
            // The Boolean payload path in setSelected updates the same two views.
            binding.getRoot().setSelected(category.id == selectedId)
            binding.tv.setSelected(category.id == selectedId)

            val shouldHideIcon = category.iconPath.isNullOrEmpty()

            // Holders are reused across items with and without icons, so both branches reset the
            // margin and the centering rule instead of relying on earlier state.
            with(binding.tv) {
                setMargins(left = if (shouldHideIcon) 0 else dpToPx(4))
                layoutParams = (layoutParams as? RelativeLayout.LayoutParams)
                    ?.apply {
                        if (shouldHideIcon) {
                            addRule(RelativeLayout.CENTER_HORIZONTAL)
                        } else {
                            removeRule(RelativeLayout.CENTER_HORIZONTAL)
                        }
                    }
                text = category.typeName
            }

            with(binding.icon) {
                visibility = if (shouldHideIcon) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                if (!shouldHideIcon) {
                    // The host and the path are joined as they stand, with no separator added
                    // between them.
                    loadImage(
                        AppConfigManager
                            .appConfig.resServerHost + category.iconPath,
                        onFail = { hideIcon(this, binding) })
                }
            }

            // Set again on every bind so that the click captures the category now shown.
            binding.root.setOnClickListener { view -> onItemClick(category, view) }

        }


        private fun onItemClick(category: PromotionImageCategory, view: View) {
            // Selection is updated before the listener runs, so the listener sees the rows already
            // toggled. A null listener only skips the callback.
            updateSelection(category.id)
            listener?.onSelect(category)
        }

        private fun hideIcon(icon: ImageView, binding: PromotionImageItemBinding) {
            icon.visibility = View.GONE
            binding.tv.setMargins(left = 0)
        }

        fun setSelected(isSelected: Boolean) {
            with(binding) {
                binding.root.setSelected(isSelected)
                binding.tv.setSelected(isSelected)
            }
        }

    }

    inner class VerticalViewHolder(private val binding: PromotionImageVerticalItemBinding) : RecyclerView.ViewHolder(binding.getRoot()) {

        init {
            val view = binding.getRoot()
            // Width is fixed at 80dp, and the minimum height of 56dp lets rows grow when the label
            // takes two lines.
            view.setSize(width = dpToPx(80))
            view.setMargins(top = dpToPx(14))
            val lp = view.layoutParams as ViewGroup.LayoutParams
            view.minimumHeight = dpToPx(56)
            view.layoutParams = lp
            binding.icon.setSize(dpToPx(24), dpToPx(24))
            with(binding.tv) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * density())
                setFontWeight(500)
            }
        }

        fun bind(category: PromotionImageCategory) {

            binding.getRoot().setSelected(category.id == selectedId)
            binding.tv.setSelected(category.id == selectedId)

            val shouldHideIcon = category.iconPath.isNullOrEmpty()

            with(binding.tv) {

                // Without an icon, the label gets 14dp above and below and is centered vertically.
                // With an icon, it gets 4dp above (below the icon's 8dp top margin) and 8dp below.
                setMargins(
                    left = dpToPx(6),
                    top = if (shouldHideIcon) {
                        dpToPx(14)
                    } else {
                        dpToPx(4)
                    },
                    right = dpToPx(6),
                    bottom = if (shouldHideIcon) {
                        dpToPx(14)
                    } else {
                        dpToPx(8)
                    }
                )

                layoutParams = (layoutParams as? RelativeLayout.LayoutParams)
                    ?.apply {
                        if (shouldHideIcon) {
                            addRule(RelativeLayout.CENTER_VERTICAL)
                        } else {
                            removeRule(RelativeLayout.CENTER_VERTICAL)
                        }
                    }
                // Without an icon, the freed space lets the label wrap to a second line.
                maxLines = if (shouldHideIcon) { 2 } else { 1 }
                text = category.typeName
            }

            with(binding.icon) {
                visibility = if (shouldHideIcon) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                setMargins(
                    top = if (shouldHideIcon) 0 else dpToPx(8)
                )
                if (!shouldHideIcon) {
                    loadImage(
                        AppConfigManager
                            .appConfig.resServerHost + category.iconPath,
                        onFail = { hideIcon(this, binding) })
                }
            }

            binding.root.setOnClickListener { view -> onItemClick(category, view) }

        }

        private fun onItemClick(category: PromotionImageCategory, view: View) {
            updateSelection(category.id)
            listener?.onSelect(category)
        }

        private fun hideIcon(icon: ImageView, binding: PromotionImageVerticalItemBinding) {
            icon.visibility = View.GONE
            // Only the left margin changes. The top, right and bottom margins keep the with-icon
            // values set in bind.
            binding.tv.setMargins(left = 0)
        }

        fun setSelected(isSelected: Boolean) {
            with(binding) {
                binding.root.setSelected(isSelected)
                binding.tv.setSelected(isSelected)
            }
        }

    }

    companion object

}
