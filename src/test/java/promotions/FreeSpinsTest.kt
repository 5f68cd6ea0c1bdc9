/*
 * Robolectric tests of the free-spins page reached from the Discover tab. Its spins come from
 * GarreLinRoutes entries added for a registered user before the home screen opens. The first test
 * checks the status tabs and their counts, switches between them, checks the empty tab's hint and
 * opens the rules dialog through the page's binding. The second taps a one-game spin and checks
 * that the game activity starts with that game's code and that no dialog remains.
 */
package promotions

import com.fuzh.vnsx3.vnsxv3.R
import home.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.ui.free_spin.GarreLinActivity
import stubs.backend.GarreLinRoutes
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The free spins (Discover tab → "Free spins"): the spins by status tab, the empty tab's hint and the rules. */
@RunWith(RobolectricTestRunner::class)
class FreeSpinsTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun listsTheFreeSpinsByStatus() {
        val user = AccountSupport.register(app.backend)
        // One spin with two games, added with the default status, is expected under Unused.
        GarreLinRoutes.add(user, "Welcome spins", "PG", listOf("11", "12"))
        // A spin with status 1, which is expected under Used.
        GarreLinRoutes.add(user, "Weekend spins", "JILI", listOf("21"), status = 1)
        val main = Home.open(app)
        AccountSupport.logIn(app.backend)
        App.tap(app, main, "Discover")
        val page = App.tap(app, main, app.context.getString(R.string.home_discovery_free_spin))
        // The tap must open the free-spins activity itself, which the later cast to
        // GarreLinActivity relies on.
        assertEquals(GarreLinActivity::class.java, page.javaClass)
        App.waitUntil("the unused spins (screen shows ${App.describe(page)})") {
            App.screenTexts(page).containsAll(listOf("Unused (1)", "Used (1)", "Welcome spins"))
        }
        // The used spin stays off the Unused tab.
        assertFalse(App.screenTexts(page).contains("Weekend spins"))

        App.click(page, "Used (1)")
        App.waitUntil("the used spins (screen shows ${App.describe(page)})") {
            App.screenTexts(page).contains("Weekend spins") && !App.screenTexts(page).contains("Welcome spins")
        }
        // No spin was added as expired, so that tab shows the empty hint.
        App.click(page, "Expired")
        App.waitUntil("the empty tab's hint (screen shows ${App.describe(page)})") {
            App.screenTexts(page).containsAll(listOf("No record", "Only the recent records are shown"))
        }

        (page as GarreLinActivity).binding.ruleButton.performClick()
        App.idle()
        // The rules dialog's text begins with its title, so only the start is matched.
        App.waitUntil("the rules (dialogs show ${App.dialogTexts()})") { App.dialogTexts().any { it.startsWith("Free spins rules") } }
    }

    @Test
    fun aSpinOnOneGameOpensThatGameWithNoDialogLeftOver() {
        val user = AccountSupport.register(app.backend)
        // A single-game spin whose game id carries the firm as a PG- prefix.
        GarreLinRoutes.add(user, "Neko spins", "PG", listOf("PG-LuckyNeko"))
        val main = Home.open(app)
        AccountSupport.logIn(app.backend)
        // Waits until the catalogue has a PG entry before the spin is opened.
        App.waitUntil("the games of the firms") { GameConfigManager.getThirdGameData()?.thirdDictMap?.get("PG") != null }
        App.tap(app, main, "Discover")
        val page = App.tap(app, main, app.context.getString(R.string.home_discovery_free_spin))
        App.waitUntil("the spin (screen shows ${App.describe(page)})") { "Neko spins" in App.screenTexts(page) }

        App.click(page, "Neko spins")
        App.waitUntil("the game to open") { App.peekStarted() != null }
        // The started game receives the id without its firm prefix: PG-LuckyNeko becomes
        // LuckyNeko.
        assertEquals("LuckyNeko", App.peekStarted()!!.getStringExtra("game_code"))
        // Starting the game must leave no dialog open over the page.
        assertTrue("dialogs show ${App.dialogTexts()}", App.dialogs().isEmpty())
    }
}
