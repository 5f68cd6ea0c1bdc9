/*
 * Keeps an opened flag for the drop-down and reports each open and close to a single
 * SpinnerEventsListener.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.home

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner

class WeekDaySpinner @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatSpinner(context, attrs, defStyleAttr) {

    private var eventsListener: SpinnerEventsListener? = null
    private var opened = false

    fun isOpened(): Boolean {
        return opened
    }

    /**
     * Can also be called directly; it reports a close even when the flag was already false.
     */
    fun closeDropDown() {
        opened = false
        eventsListener?.onSpinnerClosed(this)
    }

    /**
     * Regaining focus while opened is treated as the drop-down having closed; focus changes while
     * not opened are ignored, so one close is reported per open.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (isOpened() && hasFocus) {
            closeDropDown()
        }
    }

    /**
     * Marks the spinner opened and notifies the listener before super shows the drop-down.
     */
    override fun performClick(): Boolean {
        opened = true
        eventsListener?.onSpinnerOpened(this)
        return super.performClick()
    }

    fun setSpinnerEventsListener(eventsListener: SpinnerEventsListener?) {
        this.eventsListener = eventsListener
    }


    interface SpinnerEventsListener {
        fun onSpinnerOpened(spinner: Spinner)
        fun onSpinnerClosed(spinner: Spinner)
    }
}
