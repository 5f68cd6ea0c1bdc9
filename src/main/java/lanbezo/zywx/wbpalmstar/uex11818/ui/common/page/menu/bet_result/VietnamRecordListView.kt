/*
 * Draws a game name beside an arrow; a tap anywhere on the bar only calls onToggle. The owner
 * decides whether to open the list and then calls expand or collapse, which change just the arrow.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.menu.bet_result

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** The results screen's game bar: the game shown, and an arrow that opens or closes the game list. */
class VietnamRecordListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Listener {
        fun onToggle()
    }

    private var listener: Listener? = null
    private val nameView = TextView(context)
    private val arrowView = TextView(context).apply { text = "▼" }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        setPadding(24, 16, 24, 16)
        addView(nameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(arrowView)
        setOnClickListener { listener?.onToggle() }
    }

    fun setGameName(name: String?) {
        // A null name clears the label.
        nameView.text = name.orEmpty()
    }

    fun setInteractionListener(listener: Listener) {
        this.listener = listener
    }

    fun expand() {
        arrowView.text = "▲"
    }

    fun collapse() {
        arrowView.text = "▼"
    }
}
