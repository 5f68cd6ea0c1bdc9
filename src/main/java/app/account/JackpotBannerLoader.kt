/*
 * Passes the floating jackpot banners in the given data to the shared banner manager.
 */
package app.account

import lanbezo.zywx.wbpalmstar.uex11818.data.manager.DzBannerManager as JackpotBannerManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.Data

internal class JackpotBannerLoader(
    private val data: Data
) {
    suspend fun load() {
        // A missing thirdGamesInfo or jackpot list becomes an empty list, so setData never gets
        // null.
        val banners = data.thirdGamesInfo?.floatingJackpot ?: emptyList()
        JackpotBannerManager.setData(banners)
    }
}
