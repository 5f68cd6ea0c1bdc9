/*
 * A Spinner that can cap its dropdown height and reports when the dropdown opens and closes.
 * setPopupLimits stores an item count, an item height and a maximum. On each layout, if count
 * times height exceeds the maximum, the private popup's height is set to the maximum through
 * reflection. performClick marks the popup open and notifies the listener; regaining window focus
 * while it is marked open is reported as a close.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ListPopupWindow
import android.widget.Spinner

@SuppressLint("AppCompatCustomView")
class LimitPopupHeightSpinner(context: Context, attrs: AttributeSet?) :
    Spinner(context, attrs) {

    /**
     * These stay zero until setPopupLimits is called, so no cap applies before then.
     */
    private var itemCount = 0
    private var itemHeight = 0
    private var maxHeight = 0
    private var eventsListener: SpinnerEventsListener? = null
    private var popupOpen = false

    private val isPopupOpen: Boolean
        get() = popupOpen

    // The dropdown lives in Spinner's private mPopup field, so it is reached by reflection.
    private fun limitPopupHeight() {
        try {
            val spinnerField = Spinner::class.java.getDeclaredField("mPopup")
            spinnerField.isAccessible = true
            val listPopupWindow = spinnerField[this] as? ListPopupWindow
            // Only a ListPopupWindow is resized; any other popup type makes the cast null and
            // nothing changes.
            listPopupWindow?.height = maxHeight
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissPopup() {
        popupOpen = false
        eventsListener?.onSpinnerClosed(this)
    }

    fun setPopupLimits(spinnerItem: Int, itemHeight: Int, maxHeightSpinner: Int) {
        this.itemCount = spinnerItem
        this.itemHeight = itemHeight
        this.maxHeight = maxHeightSpinner
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // For example 10 items of 48 px with a maximum of 300 gives 480, which is above 300, so
        // the popup is held at 300 px.
        if (itemCount * itemHeight > maxHeight) {
            limitPopupHeight()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Focus returning to the window while the popup is marked open is treated as the dropdown
        // having closed.
        if (isPopupOpen && hasFocus) {
            dismissPopup()
        }
    }

    override fun performClick(): Boolean {
        popupOpen = true
        eventsListener?.let {
            if (it != null) {
                it.onSpinnerOpened(this)
            }
        }
        return super.performClick()
    }

    /** [setPopupLimits]; [clamp] false leaves the popup at its natural height. */
    fun setPopupHeightLimit(spinnerItem: Int, itemHeight: Int, maxHeightSpinner: Int, clamp: Boolean) =
        setPopupLimits(spinnerItem, itemHeight, if (clamp) maxHeightSpinner else Int.MAX_VALUE)

    /** Closes the dropdown (Spinner keeps it in the private mPopup) and reports it closed. */
    fun closePopup() {
        try {
            val field = Spinner::class.java.getDeclaredField("mPopup").apply { isAccessible = true }
            // dismiss is looked up and invoked by name on whatever popup object is stored.
            field[this]?.let { it.javaClass.getMethod("dismiss").invoke(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The close callback fires only if the popup was marked open, so a second close is not
        // reported.
        if (popupOpen) dismissPopup()
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: SpinnerEventsListener?) {
        this.eventsListener = onSpinnerEventsListener
    }

    interface SpinnerEventsListener {
        fun onSpinnerOpened(spinner: Spinner)
        fun onSpinnerClosed(spinner: Spinner)
    }
}
