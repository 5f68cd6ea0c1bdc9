/*
 * Holds the rows and image URL given to setData, and builds its whole view in code in
 * onCreateView: a vertical list with one inflated row per entry, then the image last. setData must
 * be called before the view is created, because later calls do not change a view already shown.
 */
package detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fuzh.vnsx3.vnsxv3.R
import ext.loadImage
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.history.MoneyHistoryAdapter.MoneyDetailOutput

/**
 * The detail of one wallet record: its rows (title and content; a row with a colour or an action
 * shows it and reacts to a tap) and, when the record has one, the receipt image.
 */
class MoneyHistoryDetailFragment : Fragment() {

    private var rows: List<MoneyDetailOutput> = emptyList()
    private var imageUrl: String = ""

    fun setData(rows: List<MoneyDetailOutput>, imageUrl: String) {
        this.rows = rows
        this.imageUrl = imageUrl
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // These padding values are raw pixels, not dp, so the spacing looks different on
            // screens of different densities.
            setPadding(32, 16, 32, 16)
        }
        rows.forEach { row ->
            val view = inflater.inflate(R.layout.item_money_detail_row, list, false)
            view.findViewById<TextView>(R.id.tv_title).text = row.title
            view.findViewById<TextView>(R.id.tv_content).apply {
                text = row.content
                // A contentColor of -1 means no colour was given, and the row keeps its layout's
                // text colour.
                if (row.contentColor != -1) setTextColor(row.contentColor)
            }
            // Every row gets a listener, which runs that row's action on a tap.
            view.setOnClickListener { row.action() }
            list.addView(view)
        }
        if (imageUrl.isNotEmpty()) {
            list.addView(ImageView(inflater.context).apply {
                contentDescription = getString(R.string.money_history_detail_image)
                adjustViewBounds = true
                loadImage(imageUrl)
            })
        }
        return list
    }
}
