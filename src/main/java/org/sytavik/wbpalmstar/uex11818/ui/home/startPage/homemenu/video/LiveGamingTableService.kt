package org.sytavik.wbpalmstar.uex11818.ui.home.startPage.homemenu.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput.CasinoLiveGamingTable

/**
 * The live gaming tables the home page's live carousel plays: the open tables of the app config's
 * casinoLiveGamingTable list, in their sort order.
 */
object LiveGamingTableService {

    private val tables = MutableStateFlow<List<CasinoLiveGamingTable>>(emptyList())

    /** The tables now, read again from the config. */
    fun tables(): List<CasinoLiveGamingTable> {
        refresh()
        return tables.value
    }

    /** Re-reads the config's tables; the flow tells the carousel when they changed. */
    fun refresh() {
        tables.value = AppConfigManager.appConfig.casinoLiveGamingTable.orEmpty()
            .filter { it.state != "0" }
            .sortedBy { it.sort?.toIntOrNull() ?: Int.MAX_VALUE }
    }

    fun tableFlow(): Flow<List<CasinoLiveGamingTable>> {
        refresh()
        return tables.asStateFlow()
    }
}
