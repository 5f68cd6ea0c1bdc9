/*
 * Recolours the rows that ArrayAdapter builds, so the layout's root must be a TextView or the
 * casts fail.
 */
package widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** A spinner of date options: the chosen one shows in highlightColor, the drop-down rows in normalColor. */
class DateSpinnerAdapter(
    context: Context,
    layout: Int,
    options: List<String>,
    private val highlightColor: Int,
    private val normalColor: Int,
) : ArrayAdapter<String>(context, layout, options) {

    /**
     * The closed spinner shows the current choice, so it always gets highlightColor.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getView(position, convertView, parent).also { (it as TextView).setTextColor(highlightColor) }

    /**
     * Every drop-down row gets normalColor, including the chosen one.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getDropDownView(position, convertView, parent).also { (it as TextView).setTextColor(normalColor) }
}
