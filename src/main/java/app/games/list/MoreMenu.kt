package app.games.list

import app.home3.GameMenuConfig

/**
 * The home category bar's "more" entries: the custom categories the application sets in
 * GameMenuConfig (each opens its link). The MORE tab shows only when there is one.
 */
object MoreMenu {
    fun items(): List<GameMenuConfig.CustomHomeCategoryData> =
        listOfNotNull(GameMenuConfig.firstMenuItem, GameMenuConfig.secondMenuItem, GameMenuConfig.thirdMenuItem)
}
