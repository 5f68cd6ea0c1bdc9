package app.base

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import app.dialog.CustomDialog
import app.jackpot.ui.showJackpotNotices
import kotlinx.coroutines.flow.MutableSharedFlow
import com.fuzh.vnsx3.vnsxv3.R
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SystemSettingsManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput

/** The same base under the names that other screens use. */
typealias BaseActivity2 = BaseActivity
typealias ErrorDisplayHost = BaseActivity

/**
 * The base of the app's screens: sets up the status bar when created, applies the skin style of
 * the settings through [applySkin] (when shown, and again after the skin changed), and offers the
 * loading indicator, message and error dialogs and keyboard hiding that the screens share.
 */
abstract class BaseActivity : AppCompatActivity() {

    private val loadingLazy = lazy { LoadingController(this) }

    /** This screen's loading indicator. */
    val loadingDialog: LoadingController by loadingLazy

    /** The skin style last handed to [applySkin]. */
    private var appliedSkinStyle: String? = null

    /** False for screens that keep their own look: the settings' skin is then not applied on resume. */
    protected open val isSkinEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()
        showJackpotNotices(this)
        // Screens with @Subscribe handlers (logout, profile updates …) receive events while they exist.
        if (javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // The skin chosen in the settings; a change made on another screen is applied on return.
        val current = SystemSettingsManager.getSkinStyle()
        if (isSkinEnabled && current != appliedSkinStyle) applySkinStyle(current)
    }

    override fun onDestroy() {
        if (loadingLazy.isInitialized()) loadingDialog.setShowing(false)
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /** Told when an announcement is laid over a screen (JackpotView). */
        val signalFlow = MutableSharedFlow<Any>()
    }

    /** Styles the window's status bar; called from onCreate. */
    protected open fun setupStatusBar() {}

    /** Styles the screen for [skinStyle]. */
    protected open fun applySkin(skinStyle: String) {}

    /** Applies [skinStyle] to this screen through [applySkin]; null leaves the screen as it is. */
    open fun applySkinStyle(skinStyle: String?) {
        if (skinStyle == null) return
        appliedSkinStyle = skinStyle
        applySkin(skinStyle)
    }

    /** Hides the soft keyboard of [activity]'s focused view. */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    /** A dialog with [title], [message] and a confirm button that closes it and then runs [onConfirm]. */
    fun showMessageDialog(title: String?, message: String?, onConfirm: (() -> Unit)? = null) {
        if (isFinishing) return
        CustomDialog.showMessage(this, title, message, onConfirm)
    }

    /** Shows the error's message; one without a message shows the general request failure. */
    fun showError(output: ErrorOutput?) {
        showError(output?.msg)
    }

    /** Shows [message]; a null or blank one shows the general request failure. */
    fun showError(message: String?) {
        if (isFinishing) return
        CustomDialog.showError(this, message)
    }

    /** Like [showError]; [onConfirm] runs when its button closes it (the roulette's failed draw). */
    fun showError(message: String?, onConfirm: () -> Unit) {
        if (isFinishing) return
        CustomDialog.showMessage(this, getString(R.string.dialog_title), message?.takeIf { it.isNotBlank() } ?: getString(R.string.request_failed), onConfirm)
    }

    /** This screen's loading indicator (the name the roulette page uses). */
    fun loadingIndicator(): LoadingController = loadingDialog

    /** Runs [block]; when the session is gone (logged out) the login screen is opened over this one too. */
    fun runAfterLogin(block: () -> Unit) {
        if (!org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager.isLogin()) app.common.NavigationHelper.openLogin(this, true)
        block()
    }

    /** Shows a failed connection's [message] with a confirm button that runs [retry]. */
    fun showNetworkError(message: String?, retry: () -> Unit) {
        if (isFinishing) return
        CustomDialog(this).apply {
            setTitleText(getString(R.string.dialog_title))
            setMessage(message?.takeIf { it.isNotBlank() } ?: getString(R.string.request_failed))
            setNegativeText(null)
            setCancelable(false)
            setOnConfirmClickListener {
                dismiss()
                retry()
            }
        }.show()
    }
}
