package base

import androidx.fragment.app.Fragment
import app.dialog.CustomDialog
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

/** The same base under the name that other fragments use. */
typealias BaseSkinFragment = BaseFragment

/**
 * The base of the app's fragments: [applySkin] styles the fragment for the skin style of the
 * settings (when it shows, and again after the skin changed), and [refresh] reloads what it shows.
 */
abstract class BaseFragment : Fragment() {

    /** The skin style last handed to [applySkin] for the current view. */
    private var appliedSkinStyle: String? = null

    /** Hides the soft keyboard of the focused view. */
    fun hideKeyboard() {
        val activity = activity ?: return
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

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
        appliedSkinStyle = skinStyle
        applySkin(skinStyle)
    }

    override fun onResume() {
        super.onResume()
        // The skin chosen in the settings; a change made elsewhere is applied when this shows again.
        val current = SystemSettingsManager.getSkinStyle()
        if (current != appliedSkinStyle) applySkinStyle(current)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        appliedSkinStyle = null
    }

    /** Reloads the fragment's content. */
    open fun refresh() {}
}
