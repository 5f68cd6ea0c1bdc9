package app.base

import app.dialog.LoadingDialogFragment

abstract class BaseMessageActivity : BaseActivity() {
    /** The full-screen loading dialog the screen shows while it works, if one is showing. */
    protected var loadingDialogFragment: LoadingDialogFragment? = null

    /**
     * Does nothing while loadingDialogFragment is null.
     */
    fun showMessage(message: String) {
        loadingDialogFragment?.showMessage(message)
    }
}
