package org.sytavik.wbpalmstar.uex11818.base.data.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import app.api.CasinoLobbyApi
import app.network.ServiceCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.CasinoLobbyGameTablesResponse
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby.CasinoLobbyCategoryAdapter.LobbyCategoryType
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby.GoodRoadCategoryAdapter.GoodRoadType

/**
 * The live casino lobby's data: while it runs (the main screen starts it when the bottom bar has
 * the live casino entry) it reloads the live tables every [REFRESH_PERIOD] ms. The lobby's
 * selections (category, good-road filters) live here too, so every lobby view shares them.
 */
class CasinoLobbyService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var pollJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (pollJob?.isActive != true) {
            pollJob = scope.launch {
                while (isActive) {
                    loadTables()
                    delay(REFRESH_PERIOD)
                }
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "CasinoLobbyService"
        const val REFRESH_PERIOD = 10_000L

        var currentLobbyCategoryType: LobbyCategoryType = LobbyCategoryType.GOOD_ROAD

        /** The good-road filters picked; ALL alone means no filter. */
        val currentGoodRoadTypes: MutableList<GoodRoadType> = mutableListOf(GoodRoadType.ALL)

        /** The live tables last loaded. */
        var tables: List<CasinoLobbyGameTablesResponse.Table> = emptyList()
            private set

        private val _updateLobbyCategoryFlow = MutableSharedFlow<Any>(extraBufferCapacity = 1)

        /** One signal per load of the tables (the category counts may have changed). */
        val updateLobbyCategoryFlow: SharedFlow<Any> = _updateLobbyCategoryFlow.asSharedFlow()

        /** Loads the live tables; a failed load keeps the last ones. */
        suspend fun loadTables() {
            try {
                val response = ServiceCreator.create(CasinoLobbyApi::class.java).getLiveGamingTables()
                if (response.success == true) {
                    tables = response.t.orEmpty().sortedBy { it.sort ?: Int.MAX_VALUE }
                    _updateLobbyCategoryFlow.emit(Any())
                }
            } catch (e: Exception) {
                Log.e(TAG, "live tables: $e")
            }
        }

        /** The tables of a category; GOOD_ROAD lists those whose road matches the picked filters. */
        fun tablesOf(type: LobbyCategoryType): List<CasinoLobbyGameTablesResponse.Table> = when (type) {
            LobbyCategoryType.GOOD_ROAD -> tables.filter { table ->
                val roads = table.goodRoads.orEmpty()
                roads.isNotEmpty() && (GoodRoadType.ALL in currentGoodRoadTypes ||
                    currentGoodRoadTypes.any { it.name in roads })
            }

            else -> tables.filter { it.category == type.name }
        }

        /** The lobby's categories with their table counts: the ones that have tables, in the enum's order. */
        fun categories(): List<Pair<LobbyCategoryType, Int>> = LobbyCategoryType.entries.mapNotNull { type ->
            val count = if (type == LobbyCategoryType.GOOD_ROAD) tables.count { !it.goodRoads.isNullOrEmpty() }
            else tables.count { it.category == type.name }
            if (count > 0) type to count else null
        }
    }
}
