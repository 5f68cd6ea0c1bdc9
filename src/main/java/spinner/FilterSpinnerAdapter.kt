package spinner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

/**
 * The inbox's type filter: each row is a label with a check mark (label to checked); a tap on a
 * dropdown row hands its index to [onSelect] and keeps the popup open for more choices.
 */
class FilterSpinnerAdapter(
    private val context: Context,
    items: List<Pair<String, Boolean>>,
    private val onSelect: (Int) -> Unit,
) : BaseAdapter() {

    private val items = items.toMutableList()

    fun updateItems(newItems: List<Pair<String, Boolean>>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        row(convertView, parent).apply { text = items[position].first; isChecked = items[position].second }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View =
        getView(position, convertView, parent).apply { setOnClickListener { onSelect(position) } }

    private fun row(convertView: View?, parent: ViewGroup?) = convertView as? CheckedTextView
        ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) as CheckedTextView
}
