/*
 * Shows a list of strings, one TextView row each, and parses every string as HTML. setData swaps
 * in a new list and refreshes all rows. There is a single row layout, so onCreateViewHolder always
 * builds an HtmlTextViewHolder.
 */
package app.betlist

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.IdResources
import app.res.LayoutIds

class HtmlTextAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<String> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HtmlTextViewHolder) {
            holder.textView.text = Html.fromHtml(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_html_text, parent, false)
        return HtmlTextViewHolder(view)
    }

    fun setData(data: List<String>) {
        // The given list is held as is, so later changes to it show only after another setData or
        // notify call.
        items = data
        notifyDataSetChanged()
    }

    class HtmlTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(IdResources.tv_html_text)
    }
}
