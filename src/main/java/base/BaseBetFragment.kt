package base

import app.dialog.CustomDialog
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput

/** A page of the lottery's bet screens: shows the page's messages and a failed request's message. */
abstract class BaseBetFragment : BaseFragment() {

    fun showMessage(message: String) {
        context?.let { CustomDialog.showMessage(it, null, message) }
    }

    fun handleError(error: ErrorOutput) = showErrorMessage(error.msg)
}
