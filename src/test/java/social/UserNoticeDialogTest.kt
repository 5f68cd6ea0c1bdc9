/*
 * Shows UserNoticeDialog directly over the main screen with a list of TimelineOutput.UserNotice.
 * One test checks that Next moves to the next notice and that Next on the last notice closes the
 * dialog. The other checks that after the activity is recreated, its fragment manager brings the
 * dialog back with its notice. The dialog's texts are read through App.dialogTexts.
 */
package social

import androidx.fragment.app.FragmentActivity
import app.dialog.UserNoticeDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import testsupport.App
import testsupport.AppRule

/** The user notices dialog (nothing in the app shows it yet, so the test does): one notice a page, Next to the last, which closes it. */
@RunWith(RobolectricTestRunner::class)
class UserNoticeDialogTest {

    @get:Rule
    val app = AppRule()

    /**
     * Sets only the title and content of the notice.
     */
    private fun notice(title: String, content: String) = TimelineOutput.UserNotice().apply { this.title = title; this.content = content }

    @Test
    fun nextTurnsThePagesAndCloses() {
        val main = app.launchToMain() as FragmentActivity
        val dialog = UserNoticeDialog(listOf(notice("Deposit rules", "Deposits show within minutes."), notice("Withdraw rules", "One withdrawal a day.")))
        dialog.show(main.supportFragmentManager, "user_notice")
        App.waitUntil("the first notice") { App.dialogTexts().contains("Deposit rules") }
        assertTrue(App.dialogTexts().contains("Deposits show within minutes."))

        // With a null activity, App.click searches only the showing dialogs. After the first Next
        // there is still a second notice, so the dialog stays added.
        App.click(null, "Next")
        assertTrue(dialog.isAdded)
        App.click(null, "Next")
        // The second Next is on the last notice, and the dialog is gone once the fragment manager
        // removes it while the looper runs.
        App.waitUntil("the dialog closed") { !dialog.isAdded }
        assertFalse(App.dialogTexts().contains("Deposit rules"))
    }

    @Test
    fun theDialogComesBackWithItsNoticeWhenTheScreenIsBuiltAgain() {
        val main = app.launchToMain() as FragmentActivity
        UserNoticeDialog(listOf(notice("Deposit rules", "Deposits show within minutes."))).show(main.supportFragmentManager, "user_notice")
        App.waitUntil("the notice") { App.dialogTexts().contains("Deposit rules") }

        // a rotation: Android builds the screen again, and its fragments (the dialog) from their saved state
        val controller = app.controllers.last { it.get() === main }
        // recreate replaces the activity with a new instance built from saved state, so get()
        // returns that new instance.
        controller.recreate()
        val again = controller.get() as FragmentActivity
        // The tag given to show is how the restored fragment is found.
        assertTrue(again.supportFragmentManager.findFragmentByTag("user_notice") is UserNoticeDialog)
        App.waitUntil("the notice shown again") { App.dialogTexts().contains("Deposit rules") }
    }
}
