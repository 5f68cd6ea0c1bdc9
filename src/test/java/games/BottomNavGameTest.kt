/*
 * Patches the stub config so the second bottom bar entry becomes a third-party game entry with a
 * customer service URL, then logs in and taps that entry into ThirdGameActivity. The router tests
 * open a router over the game, click one destination each time, and compare the set of activity
 * class names Robolectric recorded as started since the previous drain. One test checks the URL
 * loaded into the game's WebView. The folding router is built directly with Robolectric and
 * checked the same way.
 */
package games

import android.view.View
import android.webkit.WebView
import app.appearance.AppConfig
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.router.ThirdGameRouterFlatActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.money.withdraw.WithdrawActivity
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.third_game.router.ThirdGameRouterCollapsableActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/**
 * From the start: a bottom bar entry of a game firm (NavPage.Others.ThirdGame) opens that firm's
 * game; the game page's router goes home, to deposit, to withdraw, to customer service, or closes.
 */
@RunWith(RobolectricTestRunner::class)
class BottomNavGameTest {

    @get:Rule
    val app = AppRule()

    private fun openGame(): ThirdGameActivity {
        @Suppress("UNCHECKED_CAST")
        val nav = (app.state.config["bottomNavList"] as List<Map<String, Any?>>).toMutableList()
        nav[1] = nav[1] + mapOf("value" to "LIVE", "entranceName" to "Sexy live", "firmType" to "SEXY", "firmCode" to "SEXY")
        app.state.config["bottomNavList"] = nav
        app.state.config["customerServiceUrl"] = "${app.backend.url}/service"
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        // Loads the game catalogue before the tap, as the home page would.
        Games.loadCatalogue() // the home page's catalogue
        return App.tap(app, main, "Sexy live") as ThirdGameActivity
    }

    /** The classes of the screens started since the last call. */
    private fun started(): Set<String?> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .map { it.component?.className }.toSet()

    private fun router(game: ThirdGameActivity): ThirdGameRouterFlatActivity {
        // Drains earlier starts before the router opens, so the next assertion counts only what
        // follows.
        started()
        return App.tap(app, game, app.context.getString(R.string.third_game_router_menu)) as ThirdGameRouterFlatActivity
    }

    @Test
    fun theGamePagesRouterGoesHomeDepositWithdrawServiceOrCloses() {
        val game = openGame()
        val main = AppConfig.mainActivityClass()!!.name

        var router = router(game)
        router.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(router.isFinishing)

        router = router(game)
        App.click(router, app.context.getString(R.string.third_game_router_home))
        // Home starts only the main screen and finishes the router.
        assertEquals(setOf(main), started())
        assertTrue(router.isFinishing)

        router = router(game)
        App.click(router, app.context.getString(R.string.third_game_router_deposit))
        // Deposit starts the main screen and the deposit activity; withdraw, below, starts the
        // main screen and WithdrawActivity.
        assertEquals(setOf(main, AppConfig.getDepositActivity().name), started())

        router = router(game)
        App.click(router, app.context.getString(R.string.third_game_router_withdraw))
        assertEquals(setOf(main, WithdrawActivity::class.java.name), started())

        router = router(game)
        App.click(router, app.context.getString(R.string.third_game_router_customer_service))
        // Customer service starts exactly one activity and leaves the router open.
        assertEquals(1, started().size)
        assertFalse(router.isFinishing)
    }

    @Test
    fun theBottomBarsCasinoEntryOpensTheFirmsGame() {
        val game = openGame()
        val web = game.findViewById<WebView>(R.id.web_view)
        // This wait uses a longer timeout than the default, since the game URL is loaded after the
        // page starts.
        App.waitUntil("the game's URL", 10_000) { shadowOf(web).lastLoadedUrl != null }
        // The expected URL is built from firmType, then firmCode, then the account as the player.
        assertEquals("${app.backend.url}/thirdgame/SEXY/SEXY?player=${AccountSupport.ACCOUNT}", shadowOf(web).lastLoadedUrl)
    }

    /** The folding router (version B's; nothing in the app opens it, so it is started directly over a game). */
    @Test
    fun theFoldingRouterGoesHomeDepositWithdrawOrCloses() {
        openGame()
        val main = AppConfig.mainActivityClass()!!.name
        fun router(): ThirdGameRouterCollapsableActivity {
            started()
            // Built with no Intent extras and then set up; its controller is recorded in
            // app.controllers like the others.
            val controller = Robolectric.buildActivity(ThirdGameRouterCollapsableActivity::class.java).setup()
            app.controllers += controller
            return controller.get()
        }

        var router = router()
        router.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(router.isFinishing)

        router = router()
        App.click(router, app.context.getString(R.string.third_game_router_home))
        assertEquals(setOf(main), started())
        assertTrue(router.isFinishing)

        router = router()
        App.click(router, app.context.getString(R.string.third_game_router_deposit))
        assertEquals(setOf(main, AppConfig.getDepositActivity().name), started())

        router = router()
        App.click(router, app.context.getString(R.string.third_game_router_withdraw))
        assertEquals(setOf(main, WithdrawActivity::class.java.name), started())

        router = router()
        router.findViewById<View>(R.id.iv_customer_service).performClick()
        assertEquals(1, started().size)
        assertFalse(router.isFinishing)
    }
}
