package profile

import android.app.Activity
import android.widget.EditText
import androidx.annotation.StringRes
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The way a user reaches the profile pages: the app started, logged in, the Mine tab chosen in the bottom bar. */
object Mine {

    fun text(@StringRes id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    /** Starts the app, logs in (the app's own login call) and opens the Mine tab; returns the main screen. */
    fun open(app: AppRule): Activity {
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        App.tap(app, main, "Mine")
        App.waitUntil("the Mine tab to show ${AccountSupport.ACCOUNT}") { App.screenTexts(main).contains(AccountSupport.ACCOUNT) }
        return main
    }

    /** The running main screen. */
    fun main(app: AppRule): Activity = app.controllers.map { it.get() }.first { it.javaClass.simpleName == "MainActivity" }

    /** Taps [text] and returns the screen it opened, checking that it is a [T]. */
    inline fun <reified T : Activity> openPage(app: AppRule, from: Activity, text: String): T {
        val page = App.tap(app, from, text)
        assertEquals(T::class.java, page.javaClass)
        return page as T
    }

    /** Mine tab (of [main], started and logged in when not given) → "Personal information". */
    fun openProfile(app: AppRule, main: Activity = open(app)): Activity =
        App.tap(app, main, text(com.fuzh.vnsx3.vnsxv3.R.string.profile_title)).also {
            App.waitUntil("the profile to load") { App.screenTexts(it).contains(AccountSupport.ACCOUNT) }
        }

    fun type(activity: Activity, id: Int, value: String) {
        activity.findViewById<EditText>(id).setText(value)
        App.idle()
    }

    /** Waits for a dialog showing [text], taps its [button] (when given) and returns what the dialogs showed. */
    fun dialog(text: String, button: String? = null): List<String> {
        App.waitUntil("a dialog showing \"$text\" (dialogs show ${App.dialogTexts()})") { App.dialogTexts().any { it.contains(text) } }
        val shown = App.dialogTexts()
        if (button != null) App.click(null, button)
        return shown
    }

    /**
     * Waits until [page] has finished (its own code closed it) and hands its result to the screen
     * below, as Android would; returns that screen.
     */
    fun returnFrom(app: AppRule, page: Activity): Activity {
        App.waitUntil("${page.javaClass.simpleName} to close (it shows ${App.describe(page)})") { page.isFinishing }
        val below = app.controllers.last { it.get() !== page && !it.get().isFinishing && !it.get().isDestroyed }
        val result = shadowOf(page)
        // the screen below was paused while the page showed; it gets the page's result (when it
        // started it for one) and is resumed
        below.pause()
        runCatching { shadowOf(below.get()).receiveResult(page.intent, result.resultCode, result.resultIntent) }
        below.resume()
        App.idle()
        return below.get()
    }
}
