package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import app.appearance.isChinese
import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.contentIdCreator
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.IGameCate
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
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
    class GameCategory() {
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

        // Home tab state (home area): the firm a GAME_FIRM category stands for, the tab's title
        // and first-level code when the app adds a tab itself (MORE), the red dot, today's count
        // and the category's list (firms, lottery categories or games) once it is loaded.
        var firmType: String? = null
        var firmCode: String? = null
        var title: String? = null
        var firstLevelCategory: String? = null
        var todayNum: Int? = null
        @set:JvmName("assignRedDot")
        @Transient var isRedDot: Boolean = false
        @Transient var gameCates: List<IGameCate> = emptyList()

        @delegate:Transient
        val contentId: Long by lazy { contentIdCreator.incrementAndGet() }

        constructor(title: String?, firstLevelCategory: String?) : this() {
            this.title = title
            this.firstLevelCategory = firstLevelCategory
            this.typeName = title
        }

        /** The home menu entry: GAME_FIRM for a firm's own tab, else the entry of its code. */
        fun toCategory(): HomeFirstLevelMenuCategory? =
            if (firmCode != null && firstLevelCategory == null && HomeFirstLevelMenuCategory.valueOf(code) == null)
                HomeFirstLevelMenuCategory.GameMenu.GAME_FIRM(firmType, firmCode)
            else HomeFirstLevelMenuCategory.valueOf(firstLevelCategory ?: code)

        fun setRedDot(show: Boolean) {
            isRedDot = show
        }

        fun updateGames(games: List<IGameCate>) {
            gameCates = games
        }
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
        /** 2: a visitor without a login may play (guest login). */
        var guestOpen: Int? = null
        /** 2: a guest account may play the demo. */
        var enableDemo: Int? = null

        override fun toFavoriteBehaviorRequest() =
            FavoriteBehaviorRequest(type = type, gameId = gameId, firmType = firmType, firmCode = firmCode)
    }

    /** One game inside a lobby. */
    class ThirdDict : BaseGame(), android.os.Parcelable {
        /**
         * The name a firm's game shows: the platform's translation when it gives one (by game code),
         * else its Chinese name in Chinese and its English name otherwise.
         */
        val gameName: String?
            get() = gameCode?.let { GameConfigManager.i18nNameMapData[it] }
                ?: (if (isChinese) chineseName else englishName)
                ?: englishName ?: chineseName

        override fun describeContents(): Int = 0

        /** Parcelled by its text fields (dialog arguments carry a game). */
        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            listOf(id, gameCategory, firmType, firmCode, gameCode, gameType, chineseName, englishName, imageName, h5ImageName, dictCode, firmShowName)
                .forEach { dest.writeString(it) }
            dest.writeValue(gameId)
            dest.writeValue(type)
        }

        companion object {
            @JvmField
            val CREATOR = object : android.os.Parcelable.Creator<ThirdDict> {
                override fun createFromParcel(source: android.os.Parcel): ThirdDict = ThirdDict().apply {
                    id = source.readString(); gameCategory = source.readString(); firmType = source.readString()
                    firmCode = source.readString(); gameCode = source.readString(); gameType = source.readString()
                    chineseName = source.readString(); englishName = source.readString(); imageName = source.readString()
                    h5ImageName = source.readString(); dictCode = source.readString(); firmShowName = source.readString()
                    gameId = source.readValue(Long::class.java.classLoader) as Long?
                    type = source.readValue(Int::class.java.classLoader) as Int?
                }

                override fun newArray(size: Int): Array<ThirdDict?> = arrayOfNulls(size)
            }
        }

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
