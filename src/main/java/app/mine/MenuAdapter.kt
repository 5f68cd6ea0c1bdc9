/*
 * Shows a list of MenuItem rows whose click actions live in the items themselves. setData replaces
 * the whole list and rebinds every row. Each view holder sizes its views once in init, and bind
 * fills in the icon, title, optional subtitle and divider. A click looks up the row's current item
 * through bindingAdapterPosition, tracks the click, then runs the item's onClick.
 */
package app.mine

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.trackClick as track
import app.mine.data.MenuItem
import display.DensityUtils
import layouts.MineMenuItemBinding
import math.MathUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import ext.loadImage
import ext.setMargins
import ext.setSize

class MenuAdapter : RecyclerView.Adapter<MenuAdapter.MenuItemViewHolder>() {

    /**
     * setData is the only writer; the holders read this list on bind and on click.
     */
    private val items = mutableListOf<MenuItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val binding = MineMenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MenuItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Copies the elements into the adapter's own list and rebinds every row, which also moves the
     * last-row divider rule.
     */
    fun setData(list: List<MenuItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Declared inner so its click handler can read the adapter's items and itemCount.
     */
    inner class MenuItemViewHolder(val binding: MineMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setSize(height = dp<Int>(49f))
            binding.root.setOnClickListener {
                // A click can arrive before layout gives the row a position or while it is being
                // removed. Without this check, items would be indexed with -1.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                it.track()
                items[bindingAdapterPosition].onClick.invoke()
            }
            binding.ivIcon.setSize(dp<Int>(28f), dp<Int>(28f))
            binding.tvTitle.setMargins(start = dp<Int>(12f))
            // Text size is set in raw pixels, so the unrounded Float result is used.
            binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(12f))
            binding.ivArrow.setSize(dp<Int>(12f), dp<Int>(12f))
            binding.ivArrow.loadImage(OnlineResourceManager.staticNavMine("icon_bottom_arrow_right"))
            binding.tvSubtitle.setMargins(end = dp<Int>(8f))
            binding.tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp<Float>(12f))
            // 0.5 is a Double, so the Double overload runs. At density 1.5 that gives 0.75 px,
            // which is raised to 1 px so the divider stays visible.
            binding.vDivider.setSize(height = dp<Int>(0.5))
            binding.vDivider.setMargins(start = dp<Int>(36f))
        }

        fun bind(data: MenuItem, position: Int) {
            binding.ivIcon.loadImage(data.icon)
            binding.tvTitle.text = data.title
            binding.tvSubtitle.run {
                // An empty subtitle is removed from layout rather than leaving blank space.
                visibility = if (data.subtitle.isNotEmpty()) View.VISIBLE else View.GONE
                text = data.subtitle
            }
            // Only the last row hides its divider: with three items, positions 0 and 1 show it and
            // position 2 does not.
            binding.vDivider.visibility = if (position != itemCount - 1) View.VISIBLE else View.GONE
        }
    }
}

// Converts dp to pixels in the requested number type; a result between 0 and 1 becomes one pixel.
private inline fun <reified T : Number> dp(value: Float): T {
    val px = DensityUtils.getDensity() * value
    return when (T::class) {
        Float::class -> px as T
        Double::class -> px.toDouble() as T
        Int::class -> MathUtils.roundToInt(if (px > 0f && px < 1f) 1f else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0f && px < 1f) 1f else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}

// Same conversion for fractional dp values given as Double.
private inline fun <reified T : Number> dp(value: Double): T {
    val px = DensityUtils.getDensity() * value
    return when (T::class) {
        Float::class -> px.toFloat() as T
        Double::class -> px as T
        Int::class -> MathUtils.roundToInt(if (px > 0.0 && px < 1.0) 1.0 else px) as T
        Long::class -> MathUtils.roundToLong(if (px > 0.0 && px < 1.0) 1.0 else px) as T
        else -> throw IllegalStateException("Type not supported")
    }
}
