/*
 * Displays tabs in a RecyclerView from (key, label) pairs and highlights one selected position.
 * The key only decides whether the icon is shown, and the label becomes the text. selectedPosition
 * is shared by the adapter and its holders. setSelectedPosition moves the highlight without
 * calling onClick, while a tap goes through selectItem, which also calls it.
 */
package app.tabs

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.R
import app.databinding.TabItemBinding
import app.common.ClickTracker
import display.screenDensity
import ext.setMargins
import ext.setSize
import extensions.setTextColorByName as setTextColorName
import kotlin.math.roundToInt

import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

// Converts dp to pixels; positive values below one pixel are raised to one pixel.
private val Int.dp: Int
    get() {
        val px = this * screenDensity()
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

/**
 * Float form for pixel text sizes, with no rounding and no one-pixel floor.
 */
private val Int.dpf: Float
    get() = this * screenDensity()

class TabAdapter(private val onClick: (pos: Int) -> Unit) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {
    private val items = ArrayList<Pair<String, String>>()
    // setData leaves this unchanged.
    private var selectedPosition = 0

    fun setData(list: List<Pair<String, String>>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    // Both the old and new positions are rebound so the old one loses its highlight; when pos
    // equals the old value the same item is notified twice.
    fun setSelectedPosition(pos: Int) {
        val old = selectedPosition
        selectedPosition = pos
        notifyItemChanged(old)
        notifyItemChanged(selectedPosition)
    }

    fun selectItem(pos: Int) {
        val old = selectedPosition
        selectedPosition = pos
        // Runs before rebinding but after the field update, so the callback already sees the new
        // selection.
        onClick(pos)
        notifyItemChanged(old)
        notifyItemChanged(selectedPosition)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        return TabViewHolder(
            TabItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    inner class TabViewHolder(private val binding: TabItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Fixed sizes are applied once per holder, not per bind; at density 2 the root is
            // 152×96 px.
            binding.root.setSize(76.dp, 48.dp)

            binding.root.setOnClickListener { view ->
                ClickTracker.track(view)
                // The position is read at tap time, and NO_POSITION is skipped for holders
                // awaiting layout or removal.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) selectItem(pos)
            }

            binding.iv.setSize(16.dp, 16.dp)
            binding.iv.setMargins(right = 2.dp)
            // Pixel units keep text tied to density and ignore font scaling.
            binding.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.dpf)

            binding.ivDivider.setSize(36.dp, 1.dp)
        }

        fun bind(pair: Pair<String, String>, pos: Int) {
            binding.root.isSelected = selectedPosition == pos
            if (binding.root.isSelected) {
                // The colour is looked up by a name formed from "skinAccent" plus the current skin
                // style.
                binding.tv.setTextColorName("skinAccent${SystemSettingsManager.getSkinStyle()}")
            } else {
                binding.tv.setTextColor(binding.root.context.getColor(R.color.textNormal))
            }

            // GONE also drops the icon's space and right margin.
            binding.iv.visibility = if(pair.first == "hot"){
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.tv.text = pair.second
        }
    }
}
