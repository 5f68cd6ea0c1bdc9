/*
 * Feeds a spinner with text rows built in code. setTitles fills the rows, and the two colour
 * setters take colour resource ids, where 0 leaves the colour unset.
 */
package ir

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat

/** The member list's type choice (all, direct, indirect) in the title bar's spinner. */
class MemberTabAdapter(private val context: Context) : BaseAdapter() {

    private var titles: Array<String> = emptyArray()
    /**
     * Both hold resource ids, not colour values; each is resolved through ContextCompat at draw
     * time.
     */
    private var tabColor = 0
    private var tabTextColor = 0

    fun setTabColor(colorRes: Int) {
        tabColor = colorRes
    }

    fun setTabTextColor(colorRes: Int) {
        tabTextColor = colorRes
    }

    fun setTitles(titles: Array<String>) {
        this.titles = titles
        notifyDataSetChanged()
    }

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): String = titles[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Reuses convertView only when it is a TextView; a new one gets 8 dp of padding, e.g. 16 px at
     * density 2.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        ((convertView as? TextView) ?: TextView(context).apply {
            val pad = (8 * context.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }).apply {
            text = titles[position]
            // With tabTextColor at 0, a reused view keeps whatever text colour it had.
            if (tabTextColor != 0) setTextColor(ContextCompat.getColor(context, tabTextColor))
        }

    /**
     * A drop-down row is the same view as the closed spinner's, plus the tabColor background.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View =
        getView(position, convertView, parent).apply {
            if (tabColor != 0) setBackgroundColor(ContextCompat.getColor(context, tabColor))
        }
}
