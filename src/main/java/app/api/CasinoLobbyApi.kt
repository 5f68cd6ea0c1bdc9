/*
 * Declares one GET for the live casino tables, decoded directly into
 * CasinoLobbyGameTablesResponse.
 */
package app.api

import org.sytavik.wbpalmstar.uex11818.base.model.data.response.CasinoLobbyGameTablesResponse
import retrofit2.http.GET

interface CasinoLobbyApi {
    @GET("/api/front/index/live/gaming/tables")
    suspend fun getLiveGamingTables(): CasinoLobbyGameTablesResponse
}
