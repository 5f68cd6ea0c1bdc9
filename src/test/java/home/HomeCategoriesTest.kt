/*
 * Calls HomeViewModel.buildGameCategories directly on catalogues built in memory. category and
 * firm make ThirdGameOutput entries, catalogue stores them in GameConfigManager, and the view
 * model reads firms from there. The first test checks which categories survive: a category needs
 * its own open flag, an open lobby and a known code, and survivors are ordered by sort. The second
 * test checks HOT, MINI and FAVORITE, which list games rather than lobbies. GameConfigManager is
 * global, so clear resets both of its fields after each test.
 */
package home

import app.account.AppViewModelFactory
import app.account.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.EmptyGameCateList

/** Which categories the home tab shows, and what each one lists (HomeViewModel.buildGameCategories). */
@RunWith(RobolectricTestRunner::class)
class HomeCategoriesTest {

    /**
     * Built from the app's factory for each test instance; no activity or view is needed.
     */
    private val viewModel = AppViewModelFactory.getInstance().create(HomeViewModel::class.java)

    @After
    fun clear() {
        // Without this reset, a later test in the same process would see these catalogues.
        GameConfigManager.thirdGameData = null
        GameConfigManager.navGameInfoData = null
    }

    /**
     * firmIds is the comma-separated list of lobby ids; typeName reuses the code.
     */
    private fun category(code: String, sort: Double, firmIds: String? = null, open: Int = 1) = ThirdGameOutput.GameCategory().apply {
        this.code = code; typeName = code; this.sort = sort; this.open = open; gameFirmIds = firmIds
    }

    /**
     * firmType and firmCode both take code; open is the firm's own flag and sysOpen the system's.
     */
    private fun firm(id: Long, code: String, cate: String, sort: Double, open: Int = 1, sysOpen: Int = 1) = ThirdGameOutput.GameFirm().apply {
        this.id = id; firmType = code; firmCode = code; gameCateCode = cate; this.sort = sort; this.open = open; this.sysOpen = sysOpen
    }

    private fun catalogue(categories: List<ThirdGameOutput.GameCategory>, vararg firms: ThirdGameOutput.GameFirm) {
        GameConfigManager.thirdGameData = ThirdGameOutput.Data().apply {
            gameCatList = categories
            // Firms are keyed by code, so two firms sharing a code would keep only the last one.
            gameFirmMap = firms.associateBy { it.firmCode!! }
        }
    }

    @Test
    fun onlyOpenCategoriesWithOpenLobbiesShowInSortOrder() {
        val categories = listOf(
            category("SP", 3.0, "4"),              // its only lobby is closed by the system
            category("DZ", 2.0, "1,2"),            // one lobby open, one closed by its channel
            category("BY", 1.0, "3", open = 0),    // the category itself is closed
            category("LIVE", 4.0, "5, 6"),
            category("XYZ", 0.5, "1"),             // a code the home menu does not know
        )
        catalogue(
            categories,
            firm(1, "JILI", "DZ", 2.0), firm(2, "PG", "DZ", 1.0, open = 0), firm(3, "FC", "BY", 1.0),
            firm(4, "SABA", "SP", 1.0, sysOpen = 0), firm(5, "SEXY", "LIVE", 2.0), firm(6, "EVO", "LIVE", 1.0),
        )

        val shown = runBlocking { viewModel.buildGameCategories(categories) }

        // SP drops because its only firm has sysOpen 0, BY because the category is closed, and XYZ
        // because its code is unknown. DZ comes before LIVE by sort, 2.0 against 4.0.
        assertEquals(listOf("DZ", "LIVE"), shown.map { it.code })
        // In DZ, PG is left out for its open of 0.
        assertEquals(listOf("JILI"), shown[0].gameCates.map { (it as ThirdGameOutput.GameFirm).firmCode })
        // lobbies in their own sort order; ids may carry spaces
        assertEquals(listOf("EVO", "SEXY"), shown[1].gameCates.map { (it as ThirdGameOutput.GameFirm).firmCode })
    }

    @Test
    fun hotAndMiniListTheirGamesAsOnePageAndFavouritesStayEvenWhenEmpty() {
        // Only the type 3 entry is expected among HOT's games; the type 1 entry is left out.
        val hot = listOf(
            ThirdGameOutput.ThirdDict().apply { gameCode = "A"; type = 3 },
            ThirdGameOutput.ThirdDict().apply { gameCode = "BANNER"; type = 1 },
        )
        val categories = listOf(category("HOT", 1.0), category("MINI", 2.0), category("FAVORITE", 3.0))
        catalogue(categories)
        GameConfigManager.thirdGameData!!.hotGameData = hot
        GameConfigManager.navGameInfoData = NavGameInfoOutput.Data().apply {
            // MINI keeps games with isMiniGame 1 and sysOpen 1, sorted by sort. SHUT drops for its
            // sysOpen, LOTTO is not a mini game, and M0 (1.0) comes before M1 (2.0).
            games = listOf(
                NavGameInfoOutput.Game().apply { code = "M1"; isMiniGame = 1; open = 1; sysOpen = 1; sort = 2.0 },
                NavGameInfoOutput.Game().apply { code = "M0"; isMiniGame = 1; open = 1; sysOpen = 1; sort = 1.0 },
                NavGameInfoOutput.Game().apply { code = "SHUT"; isMiniGame = 1; open = 1; sysOpen = 0; sort = 0.0 },
                NavGameInfoOutput.Game().apply { code = "LOTTO"; isMiniGame = 0; open = 1; sysOpen = 1 },
            )
        }

        val shown = runBlocking { viewModel.buildGameCategories(categories) }

        assertEquals(listOf("HOT", "MINI", "FAVORITE"), shown.map { it.code })
        // Each of these categories holds its list as an EmptyGameCateList, FAVORITE included
        // although it lists nothing.
        assertTrue(shown.all { it.gameCates is EmptyGameCateList })
        assertEquals(listOf("A"), shown[0].gameCates.map { (it as ThirdGameOutput.ThirdDict).gameCode })
        assertEquals(listOf("M0", "M1"), shown[1].gameCates.map { (it as NavGameInfoOutput.Game).code })
        assertEquals(0, shown[2].gameCates.size)
    }
}
