/*
 * Robolectric tests that drive the nickname page, opened from the profile off the Mine tab,
 * through the shared Mine and App helpers. They check both the screens and the stub backend's user
 * state reached through the AppRule. The first test saves a name and follows it back to the
 * profile and then the main screen. It then checks that a second attempt only shows a dialog and
 * starts nothing. The second feeds rejected names in turn and checks that the stored nickname
 * stays at the account name.
 */
package profile

import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.profile_bar.ChangeNicknameActivity
import profile.Mine.text
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Job 2: the nickname set on the profile is the one the profile and the Mine tab show. */
@RunWith(RobolectricTestRunner::class)
class NicknameTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun newNicknameShowsOnTheProfileAndTheMineTab() {
        val profile = Mine.openProfile(app)

        val page = Mine.openPage<ChangeNicknameActivity>(app, profile, text(R.string.profile_nickname))
        Mine.type(page, R.id.nickname_input, "Lucky Star")
        App.click(page, text(R.string.profile_save))
        Mine.dialog(text(R.string.succeed), button = text(R.string.confirm))

        // Once saved, the page closes back onto the same profile instance that opened it.
        assertEquals(profile, Mine.returnFrom(app, page))
        assertTrue(App.screenTexts(profile).contains("Lucky Star"))
        assertEquals("Lucky Star", app.state.user(AccountSupport.ACCOUNT)!!.nickname)
        profile.finish()
        val main = Mine.returnFrom(app, profile)
        // Polled rather than asserted at once, since the Mine tab's text may appear only after
        // further work.
        App.waitUntil("the Mine tab to show the new nickname") { App.screenTexts(main).contains("Lucky Star") }

        // a nickname is set once: the row now only says so
        App.click(Mine.openProfile(app, main), text(R.string.profile_nickname))
        Mine.dialog(text(R.string.nickname_already_set))
        // No activity is queued to start, so tapping the row did not reopen the nickname page.
        assertNull(App.peekStarted())
    }

    @Test
    fun tooShortOrTooLongNicknameShowsTheScreensMessageAndIsNotSent() {
        val page = Mine.openPage<ChangeNicknameActivity>(app, Mine.openProfile(app), text(R.string.profile_nickname))

        // Each pair is a typed name and its expected message. One character and three spaces both
        // get the can-not-empty message, and 51 characters get the wrong-nick message. The same
        // page is reused, with each dialog dismissed by confirm before the next try.
        for ((name, message) in listOf("a" to R.string.alert_can_not_empty, "   " to R.string.alert_can_not_empty, "x".repeat(51) to R.string.alert_wrong_nick)) {
            Mine.type(page, R.id.nickname_input, name)
            App.click(page, text(R.string.profile_save))
            Mine.dialog(text(message), button = text(R.string.confirm))
        }
        // The stored nickname is still the account name, so none of the three names reached the
        // backend.
        assertEquals(AccountSupport.ACCOUNT, app.state.user(AccountSupport.ACCOUNT)!!.nickname)
    }
}
