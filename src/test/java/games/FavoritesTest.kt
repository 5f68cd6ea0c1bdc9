/*
 * Shows WebFragment for the DZ game menu category, reads its firm tabs and game rows through
 * Games.rows, and toggles the favourite star on a game's row. Saved favourites are read from the
 * stub backend's favorite records for the account. The favourites tab appears among the firm tabs
 * while a favourite exists and goes once none remains. The tests cover adding and removing a
 * favourite, a visitor's refused star, and a backend limit of one favourite.
 */
package games

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.game.WebFragment
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** Favourites on a category's game page: the star of a game, the favourites row and tab. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    @get:Rule
    val app = AppRule()

    /**
     * Set by openSlots; list, star and tabs read it, so openSlots must run first.
     */
    private lateinit var page: WebFragment

    private val favouritesTab get() = app.context.getString(R.string.third_game_favorite_tab)

    private fun openSlots(login: Boolean = true) {
        if (login) AccountSupport.logIn(app.backend)
        Games.loadCatalogue()
        val args = Bundle().apply { putParcelable("home_category", HomeFirstLevelMenuCategory.GameMenu.DZ) }
        page = Games.show(app, WebFragment(), args)
    }

    private fun list(id: Int) = page.requireView().findViewById<RecyclerView>(id)

    private fun star(name: String): View {
        Games.rows(list(R.id.rv_games))
        // Matches the name view by its id and text, and takes the iv_favorite star from the same
        // parent. If the game is missing, the error lists the rows found.
        val row = App.find(list(R.id.rv_games)) { it is TextView && it.id == R.id.tv_name && it.text == name }
            ?: error("no game $name in ${Games.rows(list(R.id.rv_games))}")
        return (row.parent as View).findViewById(R.id.iv_favorite)
    }

    private fun tabs() = Games.rows(list(R.id.rv_firms))

    private fun saved() = app.state.user(AccountSupport.ACCOUNT)!!.records("favorite").map { it["gameCode"] }

    @Test
    fun aFavouriteShowsUnderFavouritesAndGoesWhenUnfavourited() {
        openSlots()
        assertEquals(listOf("JILI Slots", "PG Soft"), tabs())

        star("Super Ace").performClick()
        App.waitUntil("the favourites tab") { favouritesTab in tabs() }
        // The backend stores the game's code, "SuperAce", not its display name.
        assertEquals(listOf("SuperAce"), saved())
        assertTrue(star("Super Ace").isSelected)

        App.click(page.requireActivity(), favouritesTab)
        // Under the favourites tab, only the starred game is listed.
        assertEquals(listOf("Super Ace"), Games.rows(list(R.id.rv_games)))

        star("Super Ace").performClick()
        App.waitUntil("the favourites tab to go") { favouritesTab !in tabs() }
        assertEquals(emptyList<Any>(), saved())
        // After unstarring, the game is either gone from the list or shown with its star cleared.
        assertFalse("Super Ace" in Games.rows(list(R.id.rv_games)) && star("Super Ace").isSelected)
    }

    @Test
    fun aVisitorsStarIsRefused() {
        openSlots(login = false)
        val star = star("Super Ace")
        star.performClick()
        // The star may flip on the click and revert once refused. The sleep and idle after the
        // wait catch a late flip before the final checks.
        App.waitUntil("the star to settle") { !star.isSelected }
        Thread.sleep(200)
        App.idle()
        assertFalse(star.isSelected)
        assertFalse(favouritesTab in tabs())
    }

    @Test
    fun theBackendsLimitOfFavouritesRefusesOneMore() {
        // With a limit of 1, the first favourite is kept and the second star is refused.
        app.state.config["favoriteMaxLimit"] = 1
        openSlots()
        star("Super Ace").performClick()
        App.waitUntil("the first favourite") { favouritesTab in tabs() }

        App.click(page.requireActivity(), "PG Soft")
        val star = star("Lucky Neko")
        star.performClick()
        // The sleep gives the refusal reply time to arrive before the star is awaited unselected.
        Thread.sleep(300)
        App.waitUntil("the refused star") { !star.isSelected }
        assertEquals(listOf("SuperAce"), saved())
    }
}
