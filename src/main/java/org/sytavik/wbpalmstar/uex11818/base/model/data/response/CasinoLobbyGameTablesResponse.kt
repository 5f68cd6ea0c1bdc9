package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The live casino tables open now ("t"), as the casino lobby lists them. */
class CasinoLobbyGameTablesResponse : BaseOutput() {
    var t: List<Table>? = null

    /**
     * One live table: the firm game it opens (firmType, firmCode, gameCode), its lobby category
     * (a CasinoLobbyCategoryAdapter.LobbyCategoryType name), the good-road patterns its road shows
     * now (GoodRoadCategoryAdapter.GoodRoadType names), its players and state.
     */
    class Table {
        var tableNo: String? = null
        var tableName: String? = null
        var firmType: String? = null
        var firmCode: String? = null
        var gameCode: String? = null
        var category: String? = null
        var goodRoads: List<String>? = null
        var online: Int? = null
        var state: String? = null
        var sort: Int? = null
    }
}
