/*
 * Robolectric tests of the popups the home screen shows in sequence after launch, for a guest and
 * for a logged-in user. Before each test, the popup chain's flags are set back by reflection. Each
 * test then launches to the main screen and waits for one popup at a time by its text. It
 * dismisses that popup with close() or with the popup's own button, then waits for the next. A
 * later popup is only looked for after the earlier one has gone, so the steps keep the chain's
 * order.
 */
package home

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.HomeRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The popups the home screen shows one after another when it first opens. */
@RunWith(RobolectricTestRunner::class)
class PopupChainTest {

    @get:Rule
    val app = AppRule()

    /** The chain shows each popup once per run of the app: start every test as a fresh run. */
    @Before
    fun freshRun() {
        // The fields are written with a null receiver, as static fields are, once isAccessible is
        // set. A name that is missing makes getDeclaredField throw, and the test fails before it
        // runs.
        val chain = Class.forName("app.common.PopupsKtKt")
        listOf("missionPopupPending", "imagePopupPending", "roulettePending", "loginPushPending", "loginRegisterPending")
            .forEach { name -> chain.getDeclaredField(name).apply { isAccessible = true }.setBoolean(null, true) }
        // currentDialog is cleared so that no popup left from an earlier test counts as showing.
        chain.getDeclaredField("currentDialog").apply { isAccessible = true }.set(null, null)
    }

    /** Taps the newest popup's close button (an icon described "Close", or a "Close" text). */
    private fun close() {
        // Dialogs are scanned newest first, and the first one holding a close view is used. If
        // none has one, the AssertionError lists the dialog texts.
        val view = App.dialogs().reversed().mapNotNull { it.window?.decorView }.firstNotNullOfOrNull { root ->
            App.find(root) { v -> v.contentDescription?.toString() == "Close" || (v is android.widget.TextView && v.text.toString() == "Close") }
        } ?: throw AssertionError("No popup shows a close button (dialogs: ${App.dialogTexts()})")
        view.performClick()
        App.idle()
    }

    private fun waitForDialog(text: String) =
        App.waitUntil("a popup showing \"$text\" (dialogs: ${App.dialogTexts()})") { text in App.dialogTexts() }

    @Test
    fun aGuestSeesOnlyThePopupImage() {
        app.launchToMain()

        // A guest gets exactly one dialog, the popup image, and nothing follows once it is closed.
        App.waitUntil("the popup image") { App.dialogs().size == 1 }
        close()
        App.waitUntil("no popup left") { App.dialogs().isEmpty() }
    }

    @Test
    fun noRouletteWhenTheUserHasNoSpinsLeft() {
        // HomeRoutes.roulettePlayTimes outlives the test, so the finally block puts back 3. That
        // is the count the last test expects as "Spins left: 3".
        HomeRoutes.roulettePlayTimes = 0L
        try {
            AccountSupport.logIn(app.backend)
            app.launchToMain()
            waitForDialog("Daily check-in")
            App.click(null, "Not today")
            // Two conditions hold together: the check-in popup has gone, and exactly one dialog,
            // the image, remains.
            App.waitUntil("the popup image") { "Daily check-in" !in App.dialogTexts() && App.dialogs().size == 1 }
            close()
            waitForDialog("Deposit today and get 10% extra.")
            // The deposit popup follows the image directly, with no roulette dialog between them.
            assertEquals(false, App.dialogTexts().contains("Lucky roulette"))
        } finally {
            HomeRoutes.roulettePlayTimes = 3L
        }
    }

    @Test
    fun aUserSeesTheMissionImageRouletteAndLoginPushPopupsOneAfterAnother() {
        AccountSupport.logIn(app.backend)
        app.launchToMain()

        waitForDialog("Daily check-in")
        App.click(null, "Not today")
        App.waitUntil("the popup image") { App.dialogs().size == 1 && "Daily check-in" !in App.dialogTexts() }
        close()

        waitForDialog("Lucky roulette")
        // The spins text is waited for separately from the roulette title, with its own 5000 ms
        // timeout.
        App.waitUntil("the spins left (dialogs: ${App.dialogTexts()})", 5000) { App.dialogTexts().any { "Spins left: 3" in it } }
        close()

        waitForDialog("Deposit today and get 10% extra.")
        close()
        App.waitUntil("no popup left") { App.dialogs().isEmpty() }
    }
}
