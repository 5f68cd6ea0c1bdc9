/*
 * Supplies game entries to a spinner. The closed spinner shows the selected game's name in a
 * TextView styled with an optional colour and text size, while the open list shows plain names in
 * a separate drop-down layout. Items are only ever added through addItems. The styling setters
 * take effect on the next view built, because getView reads the fields each time it runs.
 */
package app.dalnora

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView
import app.appearance.ThemeManager
import androidx.core.content.ContextCompat
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import app.res.ColorIds
import res.IdResources
import app.res.LayoutIds

class GameSpinnerAdapter(private val context: Context) : BaseAdapter(), SpinnerAdapter {

    private val items = arrayListOf<NavGameInfoOutput.Game>()
    private var itemLayoutRes = LayoutIds.spinnerItem
    private var dropDownLayoutRes = LayoutIds.spinnerDropdownItem
    private var textColor = ColorIds.resetAmount
    /**
     * Null keeps the size set in the layout; a value passed to TextView.setTextSize is read as sp.
     */
    private var textSize: Float? = null

    /**
     * Every getView call overwrites this with the name it bound, so it holds the text of the last
     * view built.
     */
    var lastText = ""

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): NavGameInfoOutput.Game {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // A game without an id reports 0, so several such games share that id.
        return items[position].id ?: 0
    }

    fun addItems(list: ArrayList<NavGameInfoOutput.Game>) {
        // Appends without notifying, so a spinner already showing this adapter needs
        // notifyDataSetChanged to see the new games.
        items.addAll(list)
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
    }

    fun setItemLayoutRes(layoutRes: Int) {
        this.itemLayoutRes = layoutRes
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(itemLayoutRes, null)
        val tvItem =
            view.findViewById<TextView>(IdResources.spinnerText)

        textSize?.let {
            tvItem.setTextSize(it)
        }
        tvItem.setText(getItem(position).name) // Configurar texto del item seleccionado
        // The colour resource is resolved against ThemeManager.context rather than the adapter's
        // own context.
        tvItem.setTextColor(
            ContextCompat.getColor(
                ThemeManager.context,
                textColor
            )
        ) // Cambiar el color del texto
        lastText = tvItem.text.toString()
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View = LayoutInflater.from(context).inflate(dropDownLayoutRes, null)
        val textView = view.findViewById<TextView>(IdResources.spinnerText)
        // The drop-down row applies neither textColor nor textSize, so it keeps the styling of
        // dropDownLayoutRes.
        textView.setText(getItem(position).name) // Configurar texto de la lista desplegable
        return view
    }

}
