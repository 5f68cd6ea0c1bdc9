/*
 * Keeps the range as two day offsets from today, start never past end and both within
 * minDays..maxDays; labels and reported strings come from DatePickers.day. Each arrow calls move
 * with a single delta, which clamps, redraws and notifies only on a real change, while
 * setDateLimit clamps and redraws without notifying.
 */
package un

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Picks a range of days: a start and an end day, each moved a day at a time with its arrows,
 * within the limit set (days from today); the start never passes the end. Each change reports
 * both as "yyyy-MM-dd". It starts on the last 30 days.
 */
class DateRangePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Listener {
        fun onDateRangeSelected(startDate: String, endDate: String)
    }

    private var listener: Listener? = null
    /**
     * Day offsets from today: -90 is ninety days ago, 0 is today.
     */
    private var minDays = -90
    private var maxDays = 0
    private var start = -30
    private var end = 0
    private val startView = TextView(context).apply { gravity = Gravity.CENTER }
    private val endView = TextView(context).apply { gravity = Gravity.CENTER }
    private val arrows = mutableListOf<TextView>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(arrow("<") { move(startDelta = -1) })
        addView(startView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(arrow(">") { move(startDelta = 1) })
        addView(TextView(context).apply { text = "~" })
        addView(arrow("<") { move(endDelta = -1) })
        addView(endView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(arrow(">") { move(endDelta = 1) })
        show()
    }

    private fun arrow(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setPadding(16, 8, 16, 8)
        setOnClickListener { onClick() }
        arrows += this
    }

    fun setMListener(listener: Listener) {
        this.listener = listener
    }

    fun setDateLimit(minDays: Int, maxDays: Int) {
        this.minDays = minDays
        this.maxDays = maxDays
        // End first, so start can then be capped by it: limits -7..0 turn start -30 into -7.
        end = end.coerceIn(minDays, maxDays)
        start = start.coerceIn(minDays, end)
        show()
    }

    val startDate: String get() = DatePickers.day(start)
    val endDate: String get() = DatePickers.day(end)

    private fun move(startDelta: Int = 0, endDelta: Int = 0) {
        val newEnd = (end + endDelta).coerceIn(minDays, maxDays)
        // Start is capped at the new end, so pulling the end behind the start drags the start
        // along: both at -3, end left gives both -4.
        val newStart = (start + startDelta).coerceIn(minDays, newEnd)
        // A press at a limit changes nothing and reports nothing.
        if (newStart == start && newEnd == end) return
        start = newStart
        end = newEnd
        show()
        listener?.onDateRangeSelected(startDate, endDate)
    }

    private fun show() {
        startView.text = startDate
        endView.text = endDate
    }

    fun refreshSkin() {
        // Arrows copy startView's current text colour, read at call time.
        arrows.forEach { it.setTextColor(startView.currentTextColor) }
    }
}
