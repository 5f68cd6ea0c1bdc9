package games

import android.webkit.WebView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** From the start: a bottom bar entry of a game firm (NavPage.Others.ThirdGame) opens that firm's game. */
@RunWith(RobolectricTestRunner::class)
class BottomNavGameTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun theBottomBarsCasinoEntryOpensTheFirmsGame() {
        @Suppress("UNCHECKED_CAST")
        val nav = (app.state.config["bottomNavList"] as List<Map<String, Any?>>).toMutableList()
        nav[1] = nav[1] + mapOf("value" to "LIVE", "entranceName" to "Casino", "firmType" to "SEXY", "firmCode" to "SEXY")
        app.state.config["bottomNavList"] = nav
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        Games.loadCatalogue() // the home page's catalogue

        val game = App.tap(app, main, "Casino") as ThirdGameActivity
        val web = game.findViewById<WebView>(R.id.web_view)
        App.waitUntil("the game's URL", 10_000) { shadowOf(web).lastLoadedUrl != null }
        assertEquals("${app.backend.url}/thirdgame/SEXY/SEXY?player=${AccountSupport.ACCOUNT}", shadowOf(web).lastLoadedUrl)
    }
}
