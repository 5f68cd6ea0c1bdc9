package app.base

abstract class BaseMessageActivity : BaseActivity() {
    /**
     * Does nothing while loadingDialogFragment is null.
     */
    fun showMessage(message: String) {
        loadingDialogFragment?.showMessage(message)
    }
}
