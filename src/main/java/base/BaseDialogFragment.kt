package base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.fragment.app.DialogFragment
import app.dialog.CustomDialog
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager

/** The same base under the names that other dialogs use. */
typealias BaseEditDialogFragment = BaseDialogFragment
typealias ThemeStyleBase = BaseDialogFragment

/**
 * The base of the app's dialog fragments: [setupWindow] gives the dialog a bare window (no title,
 * transparent background) for the dialog's own layout, and [applySkin] styles it for the skin
 * style of the settings (when it shows, and again after the skin changed).
 */
abstract class BaseDialogFragment : DialogFragment() {

    /** Call before the dialog's content is set, e.g. from onCreateView. */
    protected fun setupWindow() {
        val dialog = dialog ?: return
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** The skin style last handed to [applySkin] for the current view. */
    private var appliedSkinStyle: String? = null

    /** Shows an error's [message] over the screen; a null or blank one shows the general request failure. */
    fun showErrorMessage(message: String?) {
        val context = context ?: return
        CustomDialog.showError(context, message)
    }

    /** Styles the dialog's views for [skinStyle]. */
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
}
