/*
 * Builds a plain alert dialog from a title and message kept in the fragment's arguments, so both
 * are still there when the fragment is recreated. newInstance stores them, and onCreateDialog
 * reads them back.
 */
package message

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A plain message dialog (optional title, the message, an OK button). */
class DialogHelper : DialogFragment() {

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString(KEY_TITLE))
            .setMessage(arguments?.getString(KEY_MESSAGE))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"

        fun newInstance(title: String? = null, message: String?): DialogHelper = DialogHelper().apply {
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_MESSAGE, message)
            }
        }
    }
}
