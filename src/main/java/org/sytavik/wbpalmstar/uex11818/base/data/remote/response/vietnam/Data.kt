/*
 * Holds the home page's combined payload: config, lottery games and categories, the third-party
 * catalogue and recommendGame, each null when absent.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

/** The body of [IndexAllOutput]. */
class Data {
    var config: ConfigOutput.Data? = null
    var navGameInfo: NavGameInfoOutput.Data? = null
    var thirdGamesInfo: ThirdGameOutput.Data? = null
    var recommendGame: String? = null
}
