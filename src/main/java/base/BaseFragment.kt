package base

import androidx.fragment.app.Fragment
import app.dialog.CustomDialog

/**
 * The base of the app's fragments: [applySkin] styles the fragment for a skin style handed in
 * through [applySkinStyle], and [refresh] reloads what it shows.
 */
abstract class BaseFragment : Fragment() {

    /** Shows an error's [message] over the screen; a null or blank one shows the general request failure. */
    fun showErrorMessage(message: String?) {
        val context = context ?: return
        CustomDialog.showError(context, message)
    }

    /** Styles the fragment's views for [skinStyle]. */
    protected open fun applySkin(skinStyle: String) {}

    /** Applies [skinStyle] through [applySkin] once the view exists; null leaves the views as they are. */
    open fun applySkinStyle(skinStyle: String?) {
        if (skinStyle == null || view == null) return
        applySkin(skinStyle)
    }

    /** Reloads the fragment's content. */
    open fun refresh() {}
}
