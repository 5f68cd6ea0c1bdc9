package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput
import org.sytavik.wbpalmstar.uex11818.base.network.request.favorite.FavoriteBehaviorRequest
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.IGameCate

/**
 * The lottery games and their categories ("t").
 */
@JsonClass(generateAdapter = true)
class NavGameInfoOutput : BaseOutput() {
    var data: Data? = null

    class Data {
        var games: List<Game>? = null
        var gameCates: List<GameCate>? = null
    }

    /** A category of lottery games and the games in it. */
    class GameCate : IGameCate {
        var gameCate: String? = null
        var gameCateCode: String? = null
        var sort: Double? = null
        var games: List<Game>? = null
    }

    /** One lottery game. */
    class Game : BaseGame() {
        /** The entry's own id (lists key their rows by it). */
        var id: Long? = null
        var code: String? = null
        var name: String? = null
        var cateCode: String? = null
        var gameCateCode: String? = null
        var firmType: String? = null
        var firmCode: String? = null
        var gameCode: String? = null
        var sort: Double? = null
        var hot: Int? = null
        var open: Int? = null
        var sysOpen: Int? = null
        var selfOpen: Int? = null
        var ban: Int? = null
        var isMiniGame: Int? = null
        var gameProcessType: String? = null
        var onlineUserCount: Int? = null
        /** The weekdays it draws on (1 Monday … 7 Sunday, 0 every day), comma separated. */
        var lotteryDaily: String? = null

        fun isMini(): Boolean = isMiniGame == 1

        override fun toFavoriteBehaviorRequest() = FavoriteBehaviorRequest(type = type, gameId = gameId)
    }
}
