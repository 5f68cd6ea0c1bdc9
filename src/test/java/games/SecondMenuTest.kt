/*
 * Starts the second-menu screen for firm PG after login and a catalogue load. It then takes the
 * single WebFragment it shows and waits until that grid lists PG's games. The grid is filtered to
 * three names, so the check covers the order of the two PG games and the absence of JILI's Super
 * Ace. The drawer's menu must be the single TipFragment, placed in the menu container.
 */
package games

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.home.game.WebFragment
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.origin_c.view.home.third_game_second_menu.ThirdGameSecondMenuActivity
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule
import tip.TipFragment

/**
 * A vendor's second menu (nothing in the app opens it yet): the firm's slot games in the game page,
 * and the game menu in its drawer.
 */
@RunWith(RobolectricTestRunner::class)
class SecondMenuTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun theVendorsMenuShowsItsGamesWithTheGameMenuInTheDrawer() {
        AccountSupport.logIn(app.backend)
        Games.loadCatalogue()
        val intent = Intent(app.context, ThirdGameSecondMenuActivity::class.java).putExtra("firm_code", "PG")
        val controller = Robolectric.buildActivity(ThirdGameSecondMenuActivity::class.java, intent).setup()
        app.controllers += controller
        val screen = controller.get()
        // Idling lets the screen add its fragments before they are looked up.
        App.idle()
        val page = App.shownFragments(screen).filterIsInstance<WebFragment>().single()
        App.waitUntil("the firm's games") {
            Games.rows(page.requireView().findViewById<RecyclerView>(R.id.rv_games)).containsAll(listOf("Lucky Neko", "Mahjong Ways"))
        }
        assertEquals(
            listOf("Lucky Neko", "Mahjong Ways"),
            Games.rows(page.requireView().findViewById<RecyclerView>(R.id.rv_games)).filter { it == "Lucky Neko" || it == "Mahjong Ways" || it == "Super Ace" }
        )
        val menu = App.shownFragments(screen).filterIsInstance<TipFragment>().single()
        // The parent of the menu's root view must be the menu container, which places the menu in
        // the drawer.
        assertEquals(R.id.menu_container, (menu.requireView().parent as android.view.View).id)
    }
}
