/*
 * Keeps the user's favorite games in memory, split by kind into three maps plus one combined list
 * ordered newest first. The maps are keyed by game id, by firm type and code, and by firm type,
 * code and game code. Toggle calls change a map at once on the caller's thread, then change the
 * combined list later in a GlobalScope coroutine under the mutex. updateFavoriteData replaces all
 * three maps from a FavoriteOutput, updateAllGameList rebuilds the combined list from them, and
 * resetAllGameList only re-sorts it. The getters filter the maps by category and order the result
 * by favorite time.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.manager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import yj.DispatcherProvider
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.favorite.FavoriteOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import app.appearance.AppConfig as ActivityProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers

/**
 * 收藏管理器
 */
object FavoriteManager {

    /**
     * 游戏，游戏编号
     */
    private val gameMap = mutableMapOf<Long?, NavGameInfoOutput.Game>()

    /**
     * 游戏，firmType+firmCode
     */
    private val gameFirmMap = mutableMapOf<Pair<String?, String?>, ThirdGameOutput.GameFirm>()

    /**
     * 游戏，firmType+firmCode+gameCode
     */
    private val thirdDictMap = mutableMapOf<Triple<String?, String?, String?>, ThirdGameOutput.ThirdDict>()

    /**
     * 收藏集合
     */
    var allGameList: MutableList<BaseGame>? = null
        /**
         * Only this object assigns the list, and it stays null until updateAllGameList first runs;
         * until then the toggles' background list edits find null and do nothing.
         */
        private set

    /**
     * 互斥锁
     */
    private val mutex: Mutex = Mutex()

    /**
     * 是否收藏
     */
    fun isFavorite(data: BaseGame): Boolean {
        return when (data) {
            is NavGameInfoOutput.Game -> isFavorite(data)
            is ThirdGameOutput.GameFirm -> isFavorite(data)
            is ThirdGameOutput.ThirdDict -> isFavorite(data)
            else -> false
        }
    }

    /**
     * Returns false only when adding while the combined size of the three maps has reached
     * favoriteMaxLimit, and in that case nothing changes. For example, with a limit of 20 and 20
     * stored, an add fails while a remove still goes through. A null limit means there is no cap.
     * Every other path returns true, including a BaseGame of none of the three handled types,
     * which changes nothing.
     */
    fun toggleFavorite(data: BaseGame, isFavorite: Boolean): Boolean {
        val maxSize = AppConfigManager.getAppConfig().favoriteMaxLimit
        if (isFavorite) {
            if (maxSize != null && getCurrentFavoriteSize() >= maxSize) {
                return false
            }
        }
        when (data) {
            is NavGameInfoOutput.Game -> toggleFavorite(data, isFavorite)
            is ThirdGameOutput.GameFirm -> toggleFavorite(data, isFavorite)
            is ThirdGameOutput.ThirdDict -> toggleFavorite(data, isFavorite)
        }
        return true
    }

    fun isFavorite(data: NavGameInfoOutput.Game): Boolean {
        // The key is the nullable gameId, so all games with a null id share one entry.
        return gameMap[data.gameId] != null
    }

    fun isFavorite(data: ThirdGameOutput.GameFirm): Boolean {
        return gameFirmMap[Pair(data.firmType, data.firmCode)] != null
    }

    fun isFavorite(data: ThirdGameOutput.ThirdDict): Boolean {
        return thirdDictMap[
            Triple(
                data.firmType,
                data.firmCode,
                data.gameCode
            )
        ] != null
    }

    /**
     * The map changes immediately, so isFavorite answers at once. The list change runs later on
     * GlobalScope, so a reader of allGameList may not see it yet.
     */
    fun toggleFavorite(data: NavGameInfoOutput.Game, isFavorite: Boolean) {
        if (isFavorite) {
            // favoriteTime holds epoch milliseconds as a string, and the getters parse it back to
            // sort newest first.
            gameMap[data.gameId] = data.apply {
                favoriteTime = System.currentTimeMillis().toString()
            }
            GlobalScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                mutex.withLock {
                    // This is the same object already stored in gameMap, and it is stamped again
                    // here, a little later than the map stamp.
                    allGameList?.add(data.apply {
                        favoriteTime = System.currentTimeMillis().toString()
                    })
                    // Times that are null or not numeric count as 0, so those entries sort last.
                    allGameList?.sortByDescending {
                        it.favoriteTime?.toLongOrNull() ?: 0
                    }
                }
            }
        } else {
            gameMap.remove(data.gameId)
            GlobalScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                mutex.withLock {
                    // Removes every Game in the list with a matching id, not only the instance
                    // passed in.
                    allGameList?.removeIf { it is NavGameInfoOutput.Game && it.gameId == data.gameId }
                }
            }
        }
    }

    /**
     * Works the same way as the Game overload, but keyed by firmType and firmCode; removal from
     * the list compares those two fields on GameFirm entries only.
     */
    fun toggleFavorite(data: ThirdGameOutput.GameFirm, isFavorite: Boolean) {
        if (isFavorite) {
            gameFirmMap[Pair(data.firmType, data.firmCode)] = data.apply {
                favoriteTime = System.currentTimeMillis().toString()
            }
            GlobalScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                mutex.withLock {
                    allGameList?.add(data.apply {
                        favoriteTime = System.currentTimeMillis().toString()
                    })
                    allGameList?.sortByDescending {
                        it.favoriteTime?.toLongOrNull() ?: 0
                    }
                }
            }
        } else {
            gameFirmMap.remove(Pair(data.firmType, data.firmCode))
            GlobalScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                mutex.withLock {
                    allGameList?.removeIf {
                        it is ThirdGameOutput.GameFirm &&
                                it.firmType == data.firmType &&
                                it.firmCode == data.firmCode
                    }
                }
            }
        }
    }

    /**
     * Works the same way as the Game overload, keyed by firmType, firmCode and gameCode; all three
     * must match for a list entry to be removed.
     */
    fun toggleFavorite(data: ThirdGameOutput.ThirdDict, isFavorite: Boolean) {
        if (isFavorite) {
            thirdDictMap[
                Triple(
                    data.firmType,
                    data.firmCode,
                    data.gameCode
                )
            ] = data.apply {
                favoriteTime = System.currentTimeMillis().toString()
            }
            GlobalScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                mutex.withLock {
                    allGameList?.add(data.apply {
                        favoriteTime = System.currentTimeMillis().toString()
                    })
                    allGameList?.sortByDescending {
                        it.favoriteTime?.toLongOrNull() ?: 0
                    }
                }
            }
        } else {
            thirdDictMap.remove(
                Triple(
                    data.firmType,
                    data.firmCode,
                    data.gameCode
                )
            )
            GlobalScope.launch(Dispatchers.Default + DispatcherProvider.get()) {
                mutex.withLock {
                    allGameList?.removeIf {
                        it is ThirdGameOutput.ThirdDict &&
                                it.firmType == data.firmType &&
                                it.firmCode == data.firmCode &&
                                it.gameCode == data.gameCode
                    }
                }
            }
        }
    }

    //当前收藏数量
    fun getCurrentFavoriteSize() =
        gameMap.size + gameFirmMap.size + thirdDictMap.size

    /**
     * 按游戏大分类过滤的厂商收藏
     */
    fun getGameFirmList(type: HomeFirstLevelMenuCategory): List<ThirdGameOutput.GameFirm> {
        // The comparison ignores case, so a gameCateCode of "abc" matches a category named ABC.
        // Firms with a null gameCateCode never match.
        return gameFirmMap.values.filter {
            it.gameCateCode?.uppercase() == type.name.uppercase()
        }.sortedByDescending {
            it.favoriteTime?.toLongOrNull() ?: 0
        }
    }

    /**
     * 彩票收藏
     */
    fun getLotteryList(): List<NavGameInfoOutput.Game> {
        val host = gameMap.values
        val lotteryEnabled = ActivityProvider.isLotteryEnabled()
        // When lottery is enabled, mini games stay in this list, so they also appear in
        // getMiniGameList; otherwise they are filtered out here.
        val list = if (lotteryEnabled) {
            host
        } else {
            host.filter {
                !it.isMini()
            }
        }
        val data = list.sortedByDescending {
            it.favoriteTime?.toLongOrNull() ?: 0
        }
        return data
    }

    /**
     * 小游戏收藏
     */
    fun getMiniGameList(): List<NavGameInfoOutput.Game> {
        val host = gameMap.values
        val list = host.filter {
            it.isMini()
        }
        return list.sortedByDescending {
            it.favoriteTime?.toLongOrNull() ?: 0
        }
    }

    /**
     * 第三方收藏
     * 需要根据游戏大分类进行过滤
     */
    fun getThirdDictList(type: HomeFirstLevelMenuCategory): List<ThirdGameOutput.ThirdDict> {
        // Uses the same case-insensitive match, but against gameCategory; entries with a null
        // category are left out.
        return thirdDictMap.values.filter {
            it.gameCategory?.uppercase() == type.name.uppercase()
        }.sortedByDescending {
            it.favoriteTime?.toLongOrNull() ?: 0
        }
    }

    /**
     * 重置收藏集合
     */
    suspend fun resetAllGameList(
        block: (List<BaseGame>) -> Unit
    ) {
        coroutineScope {
            suspend fun refresh(block: (List<BaseGame>) -> Unit) {
                // Does not rebuild from the maps; it only re-sorts whatever the list already
                // holds, including any toggle edits that have already run.
                allGameList?.sortByDescending {
                    it.favoriteTime?.toLongOrNull() ?: 0
                }
                // block runs on the main dispatcher and gets an empty list when updateAllGameList
                // has not created the list yet.
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    block(allGameList ?: emptyList())
                }
            }
            // A refresh waits for the lock, also when another holds it (an update filling the maps).
            if (mutex.isLocked) {
                mutex.withLock { refresh(block) }
            } else {
                // The lock is held across the switch to the main dispatcher, so toggle list edits
                // wait until block has returned.
                mutex.lock(null)
                try {
                    refresh(block)
                } finally {
                    mutex.unlock(null)
                }
            }
        }
    }

    /**
     * 加入到收藏集合
     */
    suspend fun updateAllGameList(
        block: (List<BaseGame>) -> Unit
    ) {
        coroutineScope {
            suspend fun refresh(block: (List<BaseGame>) -> Unit) {
                // The first call creates the list; later calls clear and reuse the same instance,
                // so anyone holding it sees the refill.
                allGameList.apply {
                    if (this == null) {
                        allGameList = mutableListOf()
                    } else {
                        allGameList?.clear()
                    }
                }
                // Fills in games, then firms, then third-party entries, and the stable sort keeps
                // that order for equal times.
                allGameList?.addAll(gameMap.values)
                allGameList?.addAll(gameFirmMap.values)
                allGameList?.addAll(thirdDictMap.values)
                allGameList?.sortByDescending {
                    it.favoriteTime?.toLongOrNull() ?: 0
                }
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    block(allGameList ?: emptyList())
                }
            }
            // A refresh waits for the lock, also when another holds it (an update filling the maps).
            if (mutex.isLocked) {
                mutex.withLock { refresh(block) }
            } else {
                mutex.lock(null)
                try {
                    refresh(block)
                } finally {
                    mutex.unlock(null)
                }
            }
        }
    }

    /**
     * 更新收藏
     * 游戏 以gameId为键
     * 厂商 以firmType + firmCode为键
     * 第三方游戏 以firmType + firmCode + gameCode为键
     */
    suspend fun updateFavoriteData(
        //收藏数据
        data: FavoriteOutput?,
        //回调
        block: suspend CoroutineScope.() -> Unit
    ) {
        coroutineScope {
            // The lock covers the whole refill and the block. Toggle list edits and both list
            // refreshes therefore wait until block returns. A kotlinx Mutex is not reentrant, so
            // block must not call resetAllGameList or updateAllGameList, or it would suspend
            // forever.
            mutex.lock(null)
            try {
                gameMap.clear()
                // Null data or a null sub-list leaves that map empty, and entries that share a key
                // keep only the last one.
                data?.gameList?.forEach {
                    gameMap[it.gameId] = it
                }
                gameFirmMap.clear()
                data?.gameFirmList?.forEach {
                    gameFirmMap[Pair(it.firmType, it.firmCode)] = it
                }
                thirdDictMap.clear()
                data?.thirdDictList?.forEach {
                    thirdDictMap[
                        Triple(
                            it.firmType,
                            it.firmCode,
                            it.gameCode
                        )
                    ] = it
                }
                // block runs with the maps already refilled, so isFavorite and the getters inside
                // it see the new data.
                block()
            } finally {
                // The unlock sits in finally, so an exception from block or the refill still
                // releases the lock.
                mutex.unlock(null)
            }
        }
    }
}
