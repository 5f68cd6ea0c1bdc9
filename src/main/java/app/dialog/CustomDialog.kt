package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.core.view.isVisible
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.DialogCustomBinding

/** The same dialog under the name that other callers use. */
typealias ConfirmDialog = CustomDialog

/**
 * A title, a message and a confirm button, with a cancel button beside it unless its text or its
 * listener is set to null. Without a listener of its own, each button just closes the dialog.
 */
open class CustomDialog(context: Context) : Dialog(context) {

    private val binding = DialogCustomBinding.inflate(LayoutInflater.from(context))

    private var confirmListener: ((View) -> Unit)? = null
    private var cancelListener: ((View) -> Unit)? = { dismiss() }
    private var negativeText: CharSequence? = context.getString(R.string.cancel)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.tvTitle.isVisible = false
        binding.btnConfirm.setOnClickListener { view ->
            confirmListener?.invoke(view) ?: dismiss()
        }
        binding.btnCancel.setOnClickListener { view -> cancelListener?.invoke(view) }
        updateCancelButton()
    }

    /** A null or empty title hides the title line. */
    fun setTitleText(title: CharSequence?) {
        binding.tvTitle.text = title
        binding.tvTitle.isVisible = !title.isNullOrEmpty()
    }

    fun setMessage(message: CharSequence?) {
        binding.tvMessage.text = message
    }

    /** Null restores the default confirm text. */
    fun setConfirmText(text: CharSequence?) {
        binding.btnConfirm.text = text ?: context.getString(R.string.confirm)
    }

    /** Null hides the cancel button. */
    fun setNegativeText(text: CharSequence?) {
        negativeText = text
        updateCancelButton()
    }

    /** The listener replaces the default close; it has to dismiss the dialog itself if it should close. */
    fun setOnConfirmClickListener(listener: ((View) -> Unit)?) {
        confirmListener = listener
    }

    /** Null leaves the dialog without a cancel button. */
    fun setCancelListener(listener: ((View) -> Unit)?) {
        cancelListener = listener
        updateCancelButton()
    }

    companion object {
        /** Shows [title] and [message] with only a confirm button, which closes the dialog and runs [onConfirm]. */
        @JvmStatic
        fun showMessage(context: Context, title: String?, message: String?, onConfirm: (() -> Unit)? = null): CustomDialog =
            CustomDialog(context).apply {
                setTitleText(title)
                setMessage(message)
                setNegativeText(null)
                setOnConfirmClickListener {
                    dismiss()
                    onConfirm?.invoke()
                }
                show()
            }

        /** Shows an error's [message]; a null or blank one shows the general request failure. */
        @JvmStatic
        fun showError(context: Context, message: String?): CustomDialog = showMessage(
            context,
            context.getString(R.string.dialog_title),
            message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.request_failed)
        )
    }

    private fun updateCancelButton() {
        binding.btnCancel.text = negativeText
        binding.btnCancel.isVisible = negativeText != null && cancelListener != null
    }
}
