package un

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks one day: the day shown between a previous-day and a next-day arrow, within the limit set
 * (days from today). Each change reports the day as "yyyy-MM-dd".
 */
class SingleDatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Listener {
        fun onDateSelected(date: String)
    }

    private var listener: Listener? = null
    private var minDays = -7
    private var maxDays = 0
    private var offset = 0
    private val previous = arrow("<")
    private val dateView = TextView(context).apply { gravity = Gravity.CENTER }
    private val next = arrow(">")

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(previous)
        addView(dateView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(next)
        previous.setOnClickListener { move(-1) }
        next.setOnClickListener { move(1) }
        show()
    }

    private fun arrow(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setPadding(24, 8, 24, 8)
    }

    fun setMListener(listener: Listener) {
        this.listener = listener
    }

    /** The days (from today) one may pick between. */
    fun setDateLimit(minDays: Int, maxDays: Int) {
        this.minDays = minDays
        this.maxDays = maxDays
        offset = offset.coerceIn(minDays, maxDays)
        show()
    }

    /** The picked day. */
    val date: String get() = DatePickers.day(offset)

    private fun move(days: Int) {
        val to = (offset + days).coerceIn(minDays, maxDays)
        if (to == offset) return
        offset = to
        show()
        listener?.onDateSelected(date)
    }

    private fun show() {
        dateView.text = date
        previous.isEnabled = offset > minDays
        next.isEnabled = offset < maxDays
    }

    /** Re-reads the skin's colours (the arrows follow the text colour). */
    fun refreshSkin() {
        val color = dateView.currentTextColor
        previous.setTextColor(color)
        next.setTextColor(color)
    }
}

/** Days counted from today, as the pickers show and report them. */
internal object DatePickers {
    fun day(offset: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
        Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time
    )
}
