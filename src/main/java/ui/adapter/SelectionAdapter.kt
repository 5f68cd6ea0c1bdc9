/*
 * Supplies dropdown rows for a list of label and selected-flag pairs. Only getDropDownView builds
 * a real row; getView returns an empty View. Each row is inflated from ItemLayoutBinding and sized
 * from density-scaled values, and the pair's Boolean sets the title colour, the font weight and
 * whether the check icon shows. A row click records the view with ClickTracker, then passes the
 * row's position to onClick. setItems and setCheckIcon change shared state and call
 * notifyDataSetChanged so the host redraws.
 */
package ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.fuzh.vnsx3.vnsxv3.databinding.ItemLayoutBinding
import display.DensityUtils
import fx.ViewUtils
import math.MathUtils
import theme.ThemeColors
import app.common.ClickTracker

/**
 * itemList's elements are copied into items in init, so later changes to the caller's list do not
 * show up here.
 */
class SelectionAdapter(private val context: Context?, itemList: List<Pair<String, Boolean>>, private val onClick: (Int?) -> Unit) : BaseAdapter() {
    private var checkIcon: Drawable? = null
    /**
     * Assigned in init; after that it changes only through setItems.
     */
    private val items: MutableList<Pair<String, Boolean>>

    /**
     * Multiplies a density-independent size by the device density; for example, 14f at a density
     * of 3 gives 42f pixels.
     */
    private fun scaled(base: Float): Float {
        return base * DensityUtils.density()
    }

    // Rounds a scaled size to whole pixels; positive values below one become one
    private fun scaledPx(base: Float): Int {
        val value = scaled(base)
        return MathUtils.roundToInt(if (value > 0.0f && value < 1.0f) 1.0f else value)
    }

    private fun handleClick(
        adapter: SelectionAdapter,
        position: Int,
        view: View
    ) {
        // The click is recorded before the callback runs.
        ClickTracker.track(view)
        adapter.onClick(position)
    }

    fun createItemView(position: Int, parent: ViewGroup?): View {
        // Inflates without attaching to parent, and convertView is never reused, so each call
        // builds a new row.
        val inflated = ItemLayoutBinding.inflate(LayoutInflater.from(context), parent, false)
        val root = inflated.root
        // Width truncates while height rounds through scaledPx; at a density of 2.5 this gives 317
        // by 100 pixels.
        ViewUtils.setSize(root, scaled(126.8f).toInt(), scaledPx(40.0f))
        // The lambda captures the position passed to this call.
        root.setOnClickListener { v -> handleClick(this@SelectionAdapter, position, v) }
        root.setBackgroundColor(ThemeColors.background(root.getContext()))

        val titleView = inflated.title
        val isSelected = items[position].second
        titleView.setTextColor(if (isSelected) ThemeColors.textSelected(titleView.getContext()) else ThemeColors.textNormal(titleView.getContext()))
        titleView.isSelected = isSelected
        DensityUtils.setFontWeight(titleView, if (isSelected) 500 else 400)
        // Pixel units, because the size is already scaled by density.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled(14.0f))
        titleView.text = items[position].first

        val iconView = inflated.checkIcon
        val iconSize = scaledPx(12.0f)
        ViewUtils.setSize(iconView, iconSize, iconSize)
        ViewUtils.setPadding(iconView, right = scaledPx(9.0f))
        iconView.setImageDrawable(checkIcon)
        // GONE also removes the icon's space from the layout.
        iconView.visibility = if (isSelected) View.VISIBLE else View.GONE

        val dividerView = inflated.divider
        // Only the last row hides its divider, so a single-item list shows none.
        dividerView.visibility = if (position == items.size - 1) View.GONE else View.VISIBLE
        ViewUtils.setHeight(dividerView, height = scaledPx(1.0f))
        dividerView.setBackgroundColor(ThemeColors.divider(dividerView.getContext()))
        return root
    }

    fun setItems(itemList: MutableList<Pair<String, Boolean>>) {
        items.clear()
        items.addAll(itemList)
        notifyDataSetChanged()
    }

    fun setCheckIcon(d: Drawable?) {
        checkIcon = d
        notifyDataSetChanged()
    }

    init {
        this.items = ArrayList()
        items.clear()
        items.addAll(itemList)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // Same result as items.size; an empty list gives 0.
        return if (items.isEmpty()) 0 else items.size
    }

    override fun getItem(position: Int): Any? {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Every position reports the same id, so ids cannot tell rows apart.
        return -1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return View(context)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createItemView(position, parent)
    }
}
