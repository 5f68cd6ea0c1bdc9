/*
 * Shows CasinoLobbyFragment for a logged-in user after loading the game catalogue, waits until
 * CasinoLobbyService holds tables, and compares the text rows of the fragment's RecyclerViews.
 * CasinoLobbyService keeps the selected category in a static field, so @After puts it back to
 * GOOD_ROAD to keep the next test independent. A second test flags a firm as under maintenance in
 * the stub catalogue and expects no categories and no tables.
 */
package games

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.service.CasinoLobbyService
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby.CasinoLobbyCategoryAdapter.LobbyCategoryType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby.CasinoLobbyFragment
import testsupport.AccountSupport
import testsupport.App
import testsupport.AppRule

/** The live casino lobby: its categories and live tables from the backend. */
@RunWith(RobolectricTestRunner::class)
class CasinoLobbyTest {

    @get:Rule
    val app = AppRule()

    @After
    fun forgetLobby() {
        CasinoLobbyService.currentLobbyCategoryType = LobbyCategoryType.GOOD_ROAD
    }

    private fun open(): CasinoLobbyFragment {
        AccountSupport.logIn(app.backend)
        Games.loadCatalogue()
        val lobby = Games.show(app, CasinoLobbyFragment())
        App.waitUntil("the live tables") { CasinoLobbyService.tables.isNotEmpty() }
        // App.idle after the tables arrive lets the adapters bind them before the rows are read.
        App.idle()
        return lobby
    }

    private fun rows(lobby: CasinoLobbyFragment, id: Int) = Games.rows(lobby.requireView().findViewById<RecyclerView>(id))

    private fun title(type: LobbyCategoryType) = app.context.getString(type.stringResId)

    @Test
    fun theLobbyShowsItsCategoriesAndTablesAndSwitchesCategory() {
        val lobby = open()
        val categories = rows(lobby, R.id.rv_category)
        // Each category title is followed by its count text, such as "(2)" for two tables. The
        // first two titles have no count.
        assertEquals(
            listOf(title(LobbyCategoryType.GOOD_ROAD), title(LobbyCategoryType.GAME), "(1)",
                title(LobbyCategoryType.SEXY_BACCARAT), "(2)", title(LobbyCategoryType.HIGH_ODDS), "(1)",
                title(LobbyCategoryType.COLOR_DISC), "(1)"),
            categories
        )
        // The good-road tables first: those with a good road now.
        val goodRoad = rows(lobby, R.id.rv_good_road_tables)
        // The good-road list holds only the tables with a good road, so one live table is left
        // out.
        assertTrue(goodRoad.toString(), "Baccarat 1" in goodRoad && "Baccarat VIP" in goodRoad)
        assertFalse("Baccarat 2" in goodRoad)

        // Clicking a category fills rv_tables with that category's tables and sets tv_tables_title
        // to its name.
        App.click(lobby.requireActivity(), title(LobbyCategoryType.SEXY_BACCARAT))
        App.waitUntil("the sexy baccarat tables") { "Baccarat 2" in rows(lobby, R.id.rv_tables) }
        val tables = rows(lobby, R.id.rv_tables)
        assertTrue(tables.toString(), "Baccarat 1" in tables && "Dragon Tiger" !in tables)
        assertEquals(title(LobbyCategoryType.SEXY_BACCARAT), lobby.requireView().findViewById<TextView>(R.id.tv_tables_title).text.toString())
    }

    @Test
    fun tablesOfAFirmInMaintenanceAreNotShown() {
        app.state.games.firm("SEXY")!!["maintain"] = 1
        AccountSupport.logIn(app.backend)
        Games.loadCatalogue()
        val lobby = Games.show(app, CasinoLobbyFragment())
        // No tables arrive here, so there is nothing to wait for. The test sleeps 300 ms for
        // background loading and then idles before asserting emptiness.
        Thread.sleep(300)
        App.idle()
        assertTrue(CasinoLobbyService.categories().isEmpty())
        assertEquals(emptyList<String>(), rows(lobby, R.id.rv_tables) + rows(lobby, R.id.rv_good_road_tables))
    }
}
