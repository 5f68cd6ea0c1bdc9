package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.network.request.favorite.FavoriteBehaviorRequest

/**
 * The third-party game catalogue: categories, the lobbies (firms) and their games ("t").
 */
@JsonClass(generateAdapter = true)
class ThirdGameOutput : BaseOutput() {
    var data: Data? = null

    @JsonClass(generateAdapter = true)
    class Data {
        var gameCatList: List<GameCategory>? = null
        var gameFirmMap: Map<String, GameFirm>? = null
        var hotGameData: List<ThirdDict>? = null
        var thirdDictMap: Map<String, List<ThirdDict>>? = null
        var floatingJackpot: List<FloatingJackpot> = emptyList()
        var jackpotRecommend: List<ThirdDict>? = null
        var thirdDictVersion: String? = null
        /** Translated names of the games, by game code. */
        var i18nNameMap: Map<String, String>? = null
    }

    /** A home category (live, slots, fishing …) and the lobbies it lists. */
    class GameCategory {
        var id: Long? = null
        var code: String? = null
        var typeName: String? = null
        var sort: Double? = null
        var open: Int? = null
        var indexShowRow: Int? = null
        var gameFirmIds: String? = null

        @get:JvmName("categoryOpen")
        val isCategoryOpen: Boolean get() = open == 1

        fun isCategoryOpen(): Boolean = isCategoryOpen
    }

    /** A game lobby of one provider (firmType + firmCode). */
    class GameFirm : BaseGame() {
        var id: Long? = null
        var firmType: String? = null
        var firmCode: String? = null
        var firmName: String? = null
        var firmShowName: String? = null
        var gameCode: String? = null
        var gameCateCode: String? = null
        var imageName: String? = null
        var sort: Double? = null
        var open: Int? = null
        var sysOpen: Int? = null
        var maintain: Int? = null

        override fun toFavoriteBehaviorRequest() =
            FavoriteBehaviorRequest(type = type, gameId = gameId, firmType = firmType, firmCode = firmCode)
    }

    /** One game inside a lobby. */
    class ThirdDict : BaseGame() {
        var id: String? = null
        var gameCategory: String? = null
        var firmType: String? = null
        var firmCode: String? = null
        var gameCode: String? = null
        var gameType: String? = null
        var chineseName: String? = null
        var englishName: String? = null
        var imageName: String? = null
        var isH5: Int? = null
        var isFlash: Int? = null
        var h5ImageName: String? = null
        var sort: Double? = null
        var open: Int? = null
        var debate: String? = null
        var dictCode: String? = null
        var platformUpload: Int? = null
        var firmShowName: String? = null

        override fun toFavoriteBehaviorRequest() =
            FavoriteBehaviorRequest(type = type, gameId = gameId, firmType = firmType, firmCode = firmCode, gameCode = gameCode)
    }

    /** A lobby's jackpot as the home banner shows it; the last five fields are the banner's own. */
    data class FloatingJackpot(
        var gameFirmId: Long? = null,
        var cateCode: String? = null,
        var firmType: String? = null,
        var firmCode: String? = null,
        var firmName: String? = null,
        var floatingMax: String? = null,
        var floatingMin: String? = null,
        @Transient var addTimesAfterMax: Int = 0,
        @Transient var previousPrize: Double = 0.0,
        @Transient var currentPrize: Double = 0.0,
        @Transient var average: Double = 0.0,
        @Transient var addRandomNum: Double = 0.0
    )
}
