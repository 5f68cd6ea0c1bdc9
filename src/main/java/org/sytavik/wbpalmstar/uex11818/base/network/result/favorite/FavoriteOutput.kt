package org.sytavik.wbpalmstar.uex11818.base.network.result.favorite

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput

/** The user's favourites by kind: lottery games, game firms (lobbies) and firm games. */
class FavoriteOutput {
    var gameList: List<NavGameInfoOutput.Game>? = null
    var gameFirmList: List<ThirdGameOutput.GameFirm>? = null
    var thirdDictList: List<ThirdGameOutput.ThirdDict>? = null
}
