package ss

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Shows and hides views and the soft keyboard. */
object RadioGroupUtil {

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    /** Takes the view out of the layout (GONE). */
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /** Focuses [editText] and opens the soft keyboard for it. */
    fun showSoftInput(activity: Activity?, editText: EditText) {
        editText.requestFocus()
        val imm = (activity ?: editText.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
