/*
 * Drives a firm's game page against the stub backend held by the AppRule. Each test first sets the
 * backend's game or firm state, or the cached catalogue. It then opens the page through openFirm
 * and reads the grid through Games.rows or taps a game through tapGame. Order matters because
 * Games.loadCatalogue copies the index into GameConfigManager inside openFirm: backend changes
 * made before it shape the grid, while changes made after it reach only the calls the tap makes.
 * Entering a game is checked by the next started activity and the URL its WebView loaded. A
 * refusal is checked by dialog texts and by no activity being started.
 */
package games

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.game.WebFragment
import app.login.LoginActivity
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** A firm's game page (the home page's WebFragment): its games, the search, and entering a game. */
@RunWith(RobolectricTestRunner::class)
class GameListTest {

    /**
     * The rule supplies the stub backend, its state and the context, and collects the activity
     * controllers each test builds.
     */
    @get:Rule
    val app = AppRule()

    /**
     * Login comes before the catalogue load, so the index is fetched as the signed-in user; with
     * login false the page opens for a visitor. The firm code fills both arguments of GAME_FIRM
     * and reaches the page under the "home_category" key.
     */
    private fun openFirm(firm: String, login: Boolean = true): WebFragment {
        if (login) AccountSupport.logIn(app.backend)
        Games.loadCatalogue()
        val args = Bundle().apply { putParcelable("home_category", HomeFirstLevelMenuCategory.GameMenu.GAME_FIRM(firm, firm)) }
        return Games.show(app, WebFragment(), args)
    }

    private fun games(page: WebFragment) = page.requireView().findViewById<RecyclerView>(R.id.rv_games)

    /** Taps the picture of the game named [name] in the grid. */
    private fun tapGame(page: WebFragment, name: String) {
        // Laying the grid out first turns its rows into child views, so App.find below can reach
        // the name label.
        Games.rows(games(page))
        val row = App.find(games(page)) { it is TextView && it.id == R.id.tv_name && it.text == name }
            ?: error("no game $name in ${Games.rows(games(page))}")
        (row.parent as View).findViewById<View>(R.id.iv_game_icon).performClick()
        // Idling the main looper lets the click's work, a dialog or a started activity, happen
        // before the caller checks.
        App.idle()
    }

    @Test
    fun firmShowsItsGamesAndTheSearchFindsThemByName() {
        val page = openFirm("JILI")
        assertEquals(listOf("Fortune Gems", "Golden Empire", "Super Ace"), Games.rows(games(page)))
        assertEquals("JILI Slots", page.requireView().findViewById<TextView>(R.id.tv_title).text.toString())

        // Setting the text runs the search, and the match ignores case: "ACE" finds "Super Ace".
        page.requireView().findViewById<TextView>(R.id.et_search).text = "ACE"
        App.idle()
        assertEquals(listOf("Super Ace"), Games.rows(games(page)))

        page.requireView().findViewById<TextView>(R.id.et_search).text = "roulette"
        App.idle()
        // A search with no match leaves the grid empty and shows the empty label instead.
        assertEquals(emptyList<String>(), Games.rows(games(page)))
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.tv_empty).visibility)
    }

    @Test
    fun aClosedGameIsLeftOutOfTheGrid() {
        // The game is closed at the backend before openFirm loads the catalogue, so it never
        // reaches the grid.
        app.state.games.game("JILI", "GoldenEmpire")!!["open"] = 0
        val page = openFirm("JILI")
        assertEquals(listOf("Fortune Gems", "Super Ace"), Games.rows(games(page)))
    }

    @Test
    fun tappingAGameOpensTheGamePageOnTheUrlTheBackendGives() {
        val page = openFirm("JILI")
        tapGame(page, "Super Ace")
        // The tap asks the backend for the game's URL first, so the start is awaited for up to 10
        // seconds rather than checked at once.
        App.waitUntil("the game page to be started", 10_000) { App.peekStarted() != null }
        val game = app.follow(page.requireActivity()) as ThirdGameActivity
        val web = game.findViewById<WebView>(R.id.web_view)
        // The backend's URL names the logged-in account as player, and the WebView loads it
        // unchanged.
        assertEquals("${app.backend.url}/thirdgame/JILI/SuperAce?player=${AccountSupport.ACCOUNT}", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun theGamePageReachedWithoutAUrlLogsInToTheGameFirst() {
        AccountSupport.logIn(app.backend)
        Games.loadCatalogue()
        // The activity is started directly with firm type, firm code and game code but no URL, so
        // it must fetch one itself as the player logged in above.
        val intent = android.content.Intent(app.context, ThirdGameActivity::class.java)
            .putExtra(ThirdGameActivity.KEY_FIRM_TYPE, "PG").putExtra(ThirdGameActivity.KEY_FIRM_CODE, "PG")
            .putExtra(ThirdGameActivity.KEY_GAME_CODE, "LuckyNeko")
        val controller = org.robolectric.Robolectric.buildActivity(ThirdGameActivity::class.java, intent).setup()
        app.controllers += controller
        val web = controller.get().findViewById<WebView>(R.id.web_view)
        App.waitUntil("the game's URL", 10_000) { shadowOf(web).lastLoadedUrl != null }
        // Only the path and query are checked, since the host is the backend's.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/thirdgame/PG/LuckyNeko?player=${AccountSupport.ACCOUNT}"))
    }

    @Test
    fun aFirmUnderMaintenanceAtTheBackendShowsTheFailureAndOpensNothing() {
        val page = openFirm("JILI")
        // Maintenance is set after the page opened, so the catalogue still shows the firm open and
        // only the backend's answer to the tap refuses.
        app.state.games.firm("JILI")!!["maintain"] = 1
        tapGame(page, "Fortune Gems")
        App.waitUntil("the failure", 10_000) { App.dialogTexts().isNotEmpty() }
        // Either a text mentioning maintenance or the app's own login-failed string counts as the
        // failure.
        assertTrue(App.dialogTexts().toString(), App.dialogTexts().any { "maintenance" in it || it == app.context.getString(R.string.third_game_login_failed) })
        assertNull(App.peekStarted())
    }

    @Test
    fun aFirmClosedInTheCatalogueSaysSoWithoutCallingTheBackend() {
        val page = openFirm("JILI")
        // The firm is closed in the cached catalogue, not at the backend. The closed message is
        // therefore checked straight after the tap with no wait, and no activity starts.
        GameConfigManager.thirdGameData!!.gameFirmMap!!["JILI"]!!.open = 0
        tapGame(page, "Super Ace")
        assertTrue(App.dialogTexts().contains(app.context.getString(R.string.game_closed_message)))
        assertNull(App.peekStarted())
    }

    @Test
    fun aVisitorPlaysAFirmThatLetsGuestsIn() {
        // The firm's guestOpen flag is set at the backend before the catalogue loads; the game
        // then opens with guest as player.
        app.state.games.firm("JILI")!!["guestOpen"] = 2
        val page = openFirm("JILI", login = false)
        tapGame(page, "Super Ace")
        App.waitUntil("the game page to be started", 10_000) { App.peekStarted() != null }
        val game = app.follow(page.requireActivity()) as ThirdGameActivity
        assertEquals("${app.backend.url}/thirdgame/JILI/SuperAce?player=guest", shadowOf(game.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun aVisitorIsSentToTheLoginScreen() {
        val page = openFirm("JILI", login = false)
        tapGame(page, "Super Ace")
        // Without that flag a visitor's tap starts the login screen at once, so no wait is needed.
        assertEquals(LoginActivity::class.java.name, App.peekStarted()?.component?.className)
    }
}
