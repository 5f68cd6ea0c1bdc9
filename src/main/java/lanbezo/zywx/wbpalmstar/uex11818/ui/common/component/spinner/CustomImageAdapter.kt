/*
 * Pairs icons and names by position for a spinner. The names set the count, and each row is built
 * from getItem, so an icon list shorter than the names leaves those rows without an icon.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.spinner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.fuzh.vnsx3.vnsxv3.R

/** A spinner of banks (or wallets, currencies): each entry an icon and a name. */
class CustomImageAdapter(
    private val context: Context,
    private val icons: List<Int>,
    private val names: List<String>,
) : BaseAdapter() {

    /** The entry a spinner hands back as its selected item. */
    class SelectBank(val icon: Int, val name: String)

    override fun getCount(): Int = names.size

    /**
     * A missing icon index yields 0, which getView reads as no icon.
     */
    override fun getItem(position: Int): SelectBank = SelectBank(icons.getOrElse(position) { 0 }, names[position])

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row view when the spinner passes one.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_bank_spinner, parent, false)
        val item = getItem(position)
        view.findViewById<ImageView>(R.id.iv_icon).apply {
            // Hiding the icon for 0 keeps a recycled row from showing an earlier entry's image.
            visibility = if (item.icon != 0) View.VISIBLE else View.GONE
            if (item.icon != 0) setImageResource(item.icon)
        }
        view.findViewById<TextView>(R.id.tv_label).text = item.name
        return view
    }
}
