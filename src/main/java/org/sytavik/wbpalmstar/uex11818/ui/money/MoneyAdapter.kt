/*
 * Feeds a RecyclerView with rows built from Item values. Each row shows an icon, a title with an
 * optional colour, and an indicator, and it forwards clicks to the item's listener. setData swaps
 * the whole list and redraws everything. onBindViewHolder sets every view property on each bind,
 * so recycled rows carry nothing over from earlier items.
 */
package org.sytavik.wbpalmstar.uex11818.ui.money

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ss.RadioGroupUtil as VisibilityUtils
import androidx.core.content.ContextCompat
import app.res.LayoutIds
import res.MenuAdapter

class MoneyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds one row's data. iconRes is passed to setImageResource, and highlighted decides whether
     * the indicator view is shown. A null listener is still set, replacing the recycled row's
     * previous one.
     */
    class Item(
        val iconRes: Int,
        val title: String?,
        val textColor: Int?,
        val listener: View.OnClickListener?,
        val highlighted: Boolean = false,
    )

    private var items: List<Item> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View = itemView.findViewById(MenuAdapter.itemRoot)
        val iconView: ImageView = itemView.findViewById(MenuAdapter.itemIcon)
        val titleView: TextView = itemView.findViewById(MenuAdapter.itemTitle)
        /**
         * Captured once when the holder is created, before any bind changes the colour, so rows
         * without a textColor can return to the layout's colours.
         */
        val defaultTitleColors: ColorStateList = titleView.textColors
        val indicatorView: View = itemView.findViewById(MenuAdapter.itemIndicator)
    }

    fun setData(list: List<Item>?) {
        // A null list becomes empty, so getItemCount returns 0 and nothing is drawn.
        items = list ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.itemMoney, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Holders that are not this adapter's ViewHolder type are left unbound. Errors while
        // binding are printed, and the row stays partly bound.
        if (viewHolder is ViewHolder) {
            val item = items[position]
            try {
                viewHolder.iconView.setImageResource(item.iconRes)
                viewHolder.container.setOnClickListener(item.listener)
                val titleView = viewHolder.titleView
                titleView.text = item.title
                // textColor is a colour resource id; when null the title gets the layout's
                // default colour back.
                item.textColor?.let {
                    titleView.setTextColor(ContextCompat.getColor(titleView.context, it))
                } ?: titleView.setTextColor(viewHolder.defaultTitleColors)

                if (item.highlighted) {
                    VisibilityUtils.show(viewHolder.indicatorView)
                } else {
                    VisibilityUtils.hide(viewHolder.indicatorView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
