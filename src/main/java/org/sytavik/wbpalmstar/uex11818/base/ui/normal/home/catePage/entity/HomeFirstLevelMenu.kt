package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput

/** A first-level home card (a game category) and its tab pages. */
class HomeFirstLevelMenu(
    val category: HomeFirstLevelMenuCategory,
    val sort: Double = 0.0,
    val typeName: String? = null,
    val indexShowRow: Int = 1,
) {
    val tabPageDataList: MutableList<HomeTabPageData> = mutableListOf()
}

/** One tab page of a card: its games, and the lobby or lottery category they belong to. */
class HomeTabPageData(
    val gameList: List<HomeGameItemData>? = null,
    val parent: BaseGame? = null,
)

/** One game tile of a tab page. */
class HomeGameItemData(
    val gameData: BaseGame? = null,
)

/** The code that opens the game: a lottery's code, or a third-party game's code. */
val BaseGame.code: String?
    get() = when (this) {
        is NavGameInfoOutput.Game -> code
        is ThirdGameOutput.ThirdDict -> gameCode
        is ThirdGameOutput.GameFirm -> gameCode
        else -> null
    }

/** The game's place in its list. */
val BaseGame.sort: Double?
    get() = when (this) {
        is NavGameInfoOutput.Game -> sort
        is ThirdGameOutput.ThirdDict -> sort
        is ThirdGameOutput.GameFirm -> sort
        else -> null
    }

/** The mini game that a page of the mini-games row shows (its one game). */
val HomeTabPageData.miniGame: NavGameInfoOutput.Game?
    get() = gameList?.firstOrNull()?.gameData as? NavGameInfoOutput.Game
