package util

import android.content.Context
import widget.MessageDialog

/** The chat room's alerts and confirmations, shown at once. */
object DialogUtils {

    /** [title] and [message] with one button reading [buttonText]; it closes the dialog and runs [onClick]. */
    fun showAlert(context: Context, title: String?, message: String?, buttonText: String?, onClick: () -> Unit): MessageDialog =
        MessageDialog(context).apply {
            setTitleText(title)
            setMessage(message)
            setConfirmText(buttonText)
            setNegativeText(null)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            setOnConfirmClickListener {
                dismiss()
                onClick()
            }
            show()
        }

    /** [title] and [message] with a cancel button and a confirm button reading [buttonText], which closes and runs [onConfirm]. */
    fun showConfirm(context: Context, title: String?, message: String?, buttonText: String?, onConfirm: () -> Unit): MessageDialog =
        MessageDialog(context).apply {
            setTitleText(title)
            setMessage(message)
            setConfirmText(buttonText)
            setOnConfirmClickListener {
                dismiss()
                onConfirm()
            }
            show()
        }
}
