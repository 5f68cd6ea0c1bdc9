/*
 * Checks the return event end to end on a tall Robolectric screen. It registers a user and gives
 * the profile deposit and bet figures, then opens the page from the recommended promotions. It
 * presses the one-click claim once and expects exactly two levels marked claimed, a balance of 70
 * and a disabled button.
 */
package promotions

import android.view.View
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.returnevent.ReturnEventActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The return event (Mine tab → Promotions → "Return event"): the reward ladder and the claim of every ready level. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ReturnEventTest {

    @get:Rule
    val app = AppRule()

    private fun text(id: Int) = app.context.getString(id)

    @Test
    fun claimsEveryReadyLevelAtOnce() {
        val user = AccountSupport.register(app.backend)
        // Fills the profile the event reads before the page opens: 150 of deposit and 600.0 of
        // bet, which this test expects to make two levels ready.
        user.profile["returnEventDeposit"] = 150
        user.profile["returnEventBet"] = 600.0
        val page = Promotions.openRecommended(app, "Return event")
        assertEquals(ReturnEventActivity::class.java, page.javaClass)

        val claimAll = page.findViewById<View>(R.id.ivOneClickClaim)
        // Both the ladder labels and an enabled, visible button are awaited, because clicking
        // before the button is enabled would do nothing and the claim wait would time out.
        App.waitUntil("the ladder and an enabled claim button (screen shows ${App.describe(page)})") {
            App.screenTexts(page).containsAll(listOf("Lv.1", "Lv.2", "Lv.3")) && claimAll.isEnabled && claimAll.isShown
        }
        claimAll.performClick()
        App.waitUntil("both ready levels claimed (screen shows ${App.describe(page)})") {
            // Counts the "claimed" labels exactly, so a third level turned claimed as well would
            // fail the test just as a missing one would.
            App.screenTexts(page).count { it == text(R.string.claimed) } == 2
        }
        assertEquals(70.0, user.balance, 0.0)
        assertEquals(false, claimAll.isEnabled)
    }
}
