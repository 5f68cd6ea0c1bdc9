/*
 * Loads the home screen's data and turns it into the sorted list of game menu cards the page
 * shows. loadHomeData fetches index, promotion, task, roulette and push-message data in parallel,
 * choosing guest or logged-in endpoints, and stores the side results in PromotionManager and
 * MessageManager. It then fetches the third-party game dictionaries, and processIndexOutput caches
 * everything in GameConfigManager. buildCategoryList reads only that cached GameConfigManager
 * state, so it depends on a load having filled it; refreshCategoryList rebuilds from the same
 * cache without refetching. Results reach the UI through state and shared flows: the card list, a
 * completion event, errors, refresh state, the API result and notices.
 */
package app.account

import android.util.Log
import androidx.lifecycle.viewModelScope
import ext.exceptionHandler as globalCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.DzBannerManager as JackpotBannerManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PushMsgListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.IndexAllOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.PromotionPopupsOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.AccountRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.IndexRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.MessageRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.PromotionRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.RouletteRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.StaticDataRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.TaskRepository
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenu
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeGameItemData
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.code
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.sort
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeTabPageData

/**
 * Network calls go through the injected repositories, while the loaded data is stored in the
 * singleton managers that buildCategoryList later reads.
 */
class HomeViewModel2(
    private val indexRepository: IndexRepository,
    private val promotionRepository: PromotionRepository,
    private val messageRepository: MessageRepository,
    private val accountRepository: AccountRepository,
    private val rouletteRepository: RouletteRepository,
    private val taskRepository: TaskRepository,
    private val staticDataRepository: StaticDataRepository
) : BaseViewModel() {

    private val TAG = HomeViewModel2::class.java.simpleName
    /**
     * Null means the list was reset by a new load or an active refresh and nothing has been built
     * since, so collectors can tell "not ready" from an empty list.
     */
    private val categoryListState =
        MutableStateFlow<List<HomeFirstLevelMenu>?>(null)
    val categoryList: StateFlow<List<HomeFirstLevelMenu>?> = categoryListState.asStateFlow()

    /**
     * Signals that a home load has finished processing; it has no replay, so only collectors
     * active at the moment of emission receive it.
     */
    private val loadCompleteEvents = MutableSharedFlow<Boolean>()
    val gameListEventsFlow = loadCompleteEvents.asSharedFlow()

    /**
     * Carries failures from the combined load and from the dictionary fetch; like the completion
     * event it is not replayed.
     */
    private val errorEvents = MutableSharedFlow<ErrorOutput>()
    val errorEventsFlow = errorEvents.asSharedFlow()

    /**
     * It is backed by a StateFlow even though exposed as a SharedFlow, so setting the same state
     * twice in a row does not notify again, and a new collector gets the current state at once.
     */
    private val loadingStatusState =
        MutableStateFlow<RefreshState>(RefreshState.IdleState)
    val refreshStateFlow = loadingStatusState.asSharedFlow()

    /**
     * Starts null; after a load it holds a Success carrying the push messages, or an Error when
     * the combined load failed.
     */
    private val apiResultState = MutableStateFlow<RepoApiResult<*>?>(null)
    val homeResultFlow = apiResultState.asStateFlow()

    /** The game categories of the last index load (replayed to a late collector). */
    private val indexDataEvents = MutableSharedFlow<List<ThirdGameOutput.GameCategory>?>(replay = 1)
    val indexDataFlow = indexDataEvents.asSharedFlow()

    private val noticeStateFlow = MutableStateFlow<PushMsgListOutput?>(null)

    /** The push messages of the last load while a notice is still to be shown, else null. */
    fun noticeState(): StateFlow<PushMsgListOutput?> = noticeStateFlow

    sealed class RefreshState {
        data object ActiveState : RefreshState()
        data object IdleState : RefreshState()
    }

    /**
     * Starting a refresh nulls the card list synchronously, before the state emission is launched.
     */
    fun updateRefreshState(isActive: Boolean) {
        if (isActive) clearResetSignal()

        val status = if (isActive) RefreshState.ActiveState else RefreshState.IdleState

        viewModelScope.launch(globalCoroutineContext()) {
            loadingStatusState.emit(status)
        }
    }

    /**
     * Only the card list is reset; the managers keep their cached data until the next load
     * overwrites it.
     */
    private fun clearResetSignal() {
        categoryListState.value = null
    }

    /**
     * Each call starts a new, independent pipeline in viewModelScope; pipelines from earlier calls
     * are not cancelled.
     */
    fun loadHomeData() {
        clearResetSignal()
        // 首頁資料
        val indexFlow: Flow<IndexAllOutput?> = flow {
            // The index flow has no catch of its own, so a failure here reaches the catch after
            // combine and fails the whole load, whereas the other four sources fall back to null.
            val data = if (!LoginManager.isLogin()) indexRepository.getIndexAll()
            else indexRepository.getIndexAllUser()
            emit(data)
        }.flowOn(Dispatchers.Default + globalCoroutineContext())

        // 優惠相關
        val promotionFlow: Flow<PromotionOutput?> = flow<PromotionOutput?> {
            val data =
                if (!LoginManager.isLogin()) promotionRepository.getPromotions()
                else promotionRepository.getPromotionsLogin()
            emit(data)
        }.catch { emit(null) }
            .flowOn(Dispatchers.IO + globalCoroutineContext())

        // 任務彈窗
        val taskFlow: Flow<PromotionPopupsOutput?> = flow {
            // Guests make no task request; null is emitted directly.
            val data =
                if (!LoginManager.isLogin()) null
                else taskRepository.getPromotionPopups()
            emit(data)
        }.catch { emit(null) }
            .flowOn(Dispatchers.IO + globalCoroutineContext())

        // 大轉盤
        val rouletteFlow: Flow<RouletteOutput?> = flow<RouletteOutput?> {
            val data =
                if (!LoginManager.isLogin()) rouletteRepository.getRouletteGuest()
                else rouletteRepository.getRoulette()
            emit(data)
        }.catch { emit(null) }
            .flowOn(Dispatchers.IO + globalCoroutineContext())

        // 推廣優惠公告、消息通知
        val pushMsgFlow: Flow<PushMsgListOutput?> = flow<PushMsgListOutput?> {
            val data =
                if (!LoginManager.isLogin())
                    accountRepository.getPromoteNotice()
                else
                    messageRepository.getPushMsgList()
            emit(data)
        }.catch { emit(null) }
            .flowOn(Dispatchers.IO + globalCoroutineContext())

        // combine waits until every source has emitted once, and each emits exactly one value (or
        // null from its catch), so the block runs once per load, after all five requests finish.
        combine(
            indexFlow,
            promotionFlow,
            taskFlow,
            rouletteFlow,
            pushMsgFlow
        ) { indexData, promoData, taskData, rouletteData, pushMsgData ->
            PromotionManager.setActivityData(promoData?.t)
            PromotionManager.setMissionPromotionData(taskData?.t)
            PromotionManager.setDrawTimes(rouletteData?.t?.playTimes)
            PromotionManager.setRouletteData(rouletteData?.t)
            MessageManager.setPushMsgListOutput(pushMsgData)
            // The same push-message result feeds the message manager, the notice state and the
            // success result.
            noticeStateFlow.value = pushMsgData
            apiResultState.emit(RepoApiResult.Success(data = pushMsgData))
            // The dictionary fetch is launched as its own flow, so the card list is built after
            // this block returns, not inside it.
            loadThirdDictData(indexData)
        }.catch { t ->
            errorEvents.emit(t.toErrorOutput())
            // Every promotion and message value is cleared so data from an earlier load is not
            // shown. processIndexOutput(null, null) still builds cards from the game data
            // GameConfigManager already holds, but resets the odds and dictionary versions to
            // null.
            PromotionManager.setActivityData(null)
            PromotionManager.setMissionPromotionData(null)
            PromotionManager.setDrawTimes(null)
            PromotionManager.setRouletteData(null)
            MessageManager.setPushMsgListOutput(null)
            apiResultState.emit(RepoApiResult.Error<Any>(error = t.toErrorOutput()))
            processIndexOutput(null, null)
        }.flowOn(Dispatchers.Default + globalCoroutineContext())
            .launchIn(viewModelScope)
    }

    // 重新建立卡片清單
    fun refreshCategoryList() {
        // Nothing is requested, so the list reflects the last completed load.
        viewModelScope.launch(Dispatchers.IO + globalCoroutineContext()) {
            categoryListState.emit(buildCategoryList())
        }
    }

    /**
     * Chooses a default game only while no last game code is stored. It prefers the server's
     * recommended id when GameConfigManager maps it to a code. Otherwise it walks menus and their
     * tabs in list order, sorts each tab's games by sort, and takes the first non-null code other
     * than "TTHB". Example: a tab sorted as [TTHB, game without code, X] yields X, while a tab
     * holding only TTHB is skipped and the next tab is tried. Either branch stores the code as
     * both the recommended and the last game.
     */
    fun setRecommendedGameCode(recommendedGameId: Long?, list: List<HomeFirstLevelMenu>) {
        // 推薦遊戲
        if (GameConfigManager.lastGameCode.isEmpty()) {
            if (recommendedGameId != null) {
                val gameCode = GameConfigManager.getGameCodeByGameId(recommendedGameId)
                if (gameCode != null) {
                    GameConfigManager.setRecommendGameCode(gameCode)
                    GameConfigManager.setLastGameCode(gameCode)
                    return
                }
            }

            // 若沒有推薦遊戲, 取第一個有遊戲資料的卡片
            for (menu in list) {
                for (page in menu.tabPageDataList) {
                    val games: MutableList<HomeGameItemData> = mutableListOf()
                    val tempGames = page.gameList ?: listOf()
                    games.addAll(tempGames)
                    if (games.size > 1) {
                        games.sortWith(GameItemSortComparator())
                    }
                    var gameCode: String? = null
                    for (game in games) {
                        gameCode = game.gameData?.code
                        if (gameCode != null && gameCode != "TTHB") break // 排除遊戲 "TTHB"
                    }
                    // After the loop gameCode holds either the first acceptable code or the last
                    // game's code, which may be null or TTHB, so the check is repeated here.
                    if (gameCode != null && gameCode != "TTHB") {
                        GameConfigManager.setRecommendGameCode(gameCode)
                        GameConfigManager.setLastGameCode(gameCode)
                        return
                    }
                }
            }
        }
    }

    // 獲取第三方遊戲字典資料
    private fun loadThirdDictData(indexOutput: IndexAllOutput?) {
        // The first catch sits before onEach, so it only handles a failed dictionary request: it
        // reports the error and still processes the index, with no dictionaries. onEach turns null
        // dictionary lists into empty ones. The second catch reports failures thrown by
        // processIndexOutput itself.
        flow {
            val thirdDictVersion = indexOutput?.data?.thirdGamesInfo?.thirdDictVersion ?: ""
            emit(staticDataRepository.thirdDictData(thirdDictVersion))
        }
            .catch { e ->
                errorEvents.emit(e.toErrorOutput())
                // With null dictionaries processIndexOutput skips the thirdDictMap assignment, so
                // firm tabs are built from whatever map the cached game data already carries.
                processIndexOutput(indexOutput, null)
            }
            .onEach { thirdDicts ->
                processIndexOutput(indexOutput, thirdDicts.mapValues { it.value.orEmpty() })
            }
            .catch { e -> errorEvents.emit(e.toErrorOutput()) }
            .flowOn(Dispatchers.Default)
            .launchIn(viewModelScope)
    }

    /**
     * Order matters here. The game data is cached before buildCategoryList runs, because that
     * method reads only GameConfigManager. The card list is emitted before the categories and the
     * completion event, so the list is already set when the completion event arrives. With a null
     * index the caches are kept, but both version numbers are overwritten with null.
     */
    private suspend fun processIndexOutput(
        indexOutput: IndexAllOutput?,
        thirdDicts: Map<String, List<ThirdGameOutput.ThirdDict>>?
    ) {
        Log.i(TAG, "獲取 首頁所有數據配置 成功!!!")
        // 快取遊戲相關資料
        indexOutput?.data?.let { data ->
            AppConfigManager.setAppConfig(data.config)
            GameConfigManager.setNavGameInfoData(data.navGameInfo)
            GameConfigManager.setThirdGameData(data.thirdGamesInfo)
            // The name map is cleared even when the new data has none, so names from an earlier
            // load do not remain.
            GameConfigManager.i18nNameMapData.run {
                clear()
                data.thirdGamesInfo?.i18nNameMap?.let {
                    putAll(it)
                }
            }
            // Launched separately, so the banner update does not delay the card list.
            viewModelScope.launch(Dispatchers.Default + globalCoroutineContext()) {
                JackpotBannerManager.setData(data.thirdGamesInfo?.floatingJackpot ?: emptyList())
            }
        }
        if (thirdDicts != null) {
            // Assigned onto the game data cached just above, so this has to follow
            // setThirdGameData.
            GameConfigManager.thirdGameData?.thirdDictMap = thirdDicts
        }

        // 更新版號
        val oddsVersion = indexOutput?.data?.config?.jsonVersions?.oddsVersion
        GameConfigManager.setOddsVersion(oddsVersion)

        // 更新版號
        val thirdDictVersion = indexOutput?.data?.config?.jsonVersions?.thirdDictVersion
        GameConfigManager.setThirdDictVersion(thirdDictVersion)

        val categoryList: List<HomeFirstLevelMenu> = buildCategoryList()
        // 更新資料, 通知頁面顯示
        categoryListState.emit(categoryList)

        // 首頁遊戲類別 (MainActivity hands them to the menu view model)
        indexDataEvents.emit(GameConfigManager.thirdGameData?.gameCatList)

        // 通知頁面顯示已完成首頁數據更新
        loadCompleteEvents.emit(true)

        // CP頁玩法清單
        if (GameConfigManager.cpGameCatList.isEmpty()) {
            // This fills cpGameCatList when no CP card was built in this pass, for instance when
            // the CP category was not open. The menu is only a container and is discarded, since
            // addCpGameCategories stores its tabs globally.
            val menu = HomeFirstLevelMenu(HomeFirstLevelMenuCategory.GameMenu.CP)

            val gameCateList = GameConfigManager.navGameInfoData?.gameCates
            addCpGameCategories(menu, gameCateList)
        }

        // The lock is one-shot: it suppresses the recommendation for a single load and is then
        // cleared.
        if (GameConfigManager.isLockLastGameCode) {
            GameConfigManager.isLockLastGameCode = false
            return
        }
        // 設置推薦遊戲代碼
        val recommendedGameId = indexOutput?.data?.recommendGame?.toLongOrNull()
        setRecommendedGameCode(recommendedGameId, categoryList)
    }

    // 導航卡片清單(含所有遊戲類別)
    // 卡片清單 > 遊戲類別(遊戲廠商清單) > 遊戲廠商(遊戲清單) > 遊戲
    @OptIn(FlowPreview::class)
    suspend fun buildCategoryList(): List<HomeFirstLevelMenu> {
        // Categories come from two passes. filterOpenCategories keeps the open CP, HOT, MINI and
        // FAVORITE categories, and collectOpenCategories appends categories with at least one open
        // firm when third-party games are switched on. Each category becomes a menu in its own
        // inner flow. flatMapMerge runs these concurrently, so emission order is arbitrary, and
        // the final sort by menu sort restores a fixed order.
        val thirdGameData = GameConfigManager.thirdGameData
        val navGameInfo = GameConfigManager.navGameInfoData
        val gameCatList = thirdGameData?.gameCatList
        val gameCates = navGameInfo?.gameCates
        val navGames = buildNavGameList()
        val openCategories = filterOpenCategories(gameCatList)
        collectOpenCategories(gameCatList, thirdGameData, openCategories)
        return openCategories.asFlow()
            .flatMapMerge { category ->
                flow {
                    Log.d(TAG, "createHomeGameList: code: " + category.code + ", sort: " + category.sort)
                    // A code with no matching menu category ends this inner flow without emitting,
                    // so that category gets no card.
                    val menuCategory = HomeFirstLevelMenuCategory.valueOf(category.code) ?: return@flow
                    val menu = HomeFirstLevelMenu(
                        menuCategory,
                        sort = category.sort ?: 0.0,
                        typeName = category.typeName,
                        indexShowRow = category.indexShowRow ?: 1
                    )
                    val firms = selectFirmsForCategoryList(category, thirdGameData)
                    // CP builds lottery tabs and also replaces the global CP list. HOT gets one
                    // hot-game tab, MINI one tab per mini game, DZ and BY one tab per firm that
                    // has games, and any other code one empty tab per selected firm.
                    when (category.code) {
                        HomeFirstLevelMenuCategory.GameMenu.CP.name -> addCpGameCategories(menu, gameCates)
                        HomeFirstLevelMenuCategory.GameMenu.HOT.name -> addHotGameTab(menu)
                        HomeFirstLevelMenuCategory.GameMenu.MINI.name -> addGameTabs(menu, navGames)
                        HomeFirstLevelMenuCategory.GameMenu.DZ.name,
                        HomeFirstLevelMenuCategory.GameMenu.BY.name -> addFirmTabs(menu, firms)
                        else -> addFirmEmptyTabs(menu, firms)
                    }
                    emit(menu)
                }
            }
            // 略過沒有分頁的卡片, 已登入時保留收藏卡片
            .filter { menu ->
                menu.tabPageDataList.isNotEmpty()
                        || (menu.category == HomeFirstLevelMenuCategory.GameMenu.FAVORITE
                        && LoginManager.isUserLogin())
            }
            .toList()
            .sortedWith(MenuSortComparator())
            .toMutableList()
    }

    /**
     * Adds one tab per game category that has at least one lottery game. Each tab's parent is a
     * placeholder game carrying the category's name and code. The whole tab list, possibly empty,
     * then replaces GameConfigManager's CP list.
     */
    private fun addCpGameCategories(
        menu: HomeFirstLevelMenu,
        list: List<NavGameInfoOutput.GameCate>?
    ) {
        list?.forEach { gameCate ->
            val tempGames = GameConfigManager.createLotteryPageData(gameCate).map { HomeGameItemData(gameData = it) }
            val emptyParentGame = NavGameInfoOutput.Game().apply {
                name = gameCate.gameCate
                code = gameCate.gameCateCode
            }
            val cardData = HomeTabPageData(gameList = tempGames, parent = emptyParentGame)
            if (tempGames.isNotEmpty()) menu.tabPageDataList.add(cardData)
        }
        GameConfigManager.setCpGameCatList(menu.tabPageDataList)
    }

    /**
     * Only the four fixed menu codes pass here; firm-based categories enter through
     * collectOpenCategories. The result is a new mutable list so collectOpenCategories can append
     * to it.
     */
    private fun filterOpenCategories(
        list: List<ThirdGameOutput.GameCategory>?
    ): MutableList<ThirdGameOutput.GameCategory> {
        val openCategories = mutableListOf<ThirdGameOutput.GameCategory>()
        list?.let { categories ->
            val temp = categories.filter { category ->
                category.isCategoryOpen && (
                        category.code == HomeFirstLevelMenuCategory.GameMenu.CP.name
                                || category.code == HomeFirstLevelMenuCategory.GameMenu.HOT.name
                                || category.code == HomeFirstLevelMenuCategory.GameMenu.MINI.name
                                || category.code == HomeFirstLevelMenuCategory.GameMenu.FAVORITE.name
                        )
            }.toMutableList()
            openCategories.addAll(temp)
        }
        return openCategories
    }

    /**
     * Example: open = OPEN with sysOpen = CLOSE gives CLOSE; any open value other than OPEN is
     * returned unchanged.
     */
    private fun resolveFirmOpen(firm: ThirdGameOutput.GameFirm): Int? {
        // 渠道開關開啟時以系統開關為準, 否則回傳渠道開關
        return if (firm.open == SwitchStatus.OPEN.value) firm.sysOpen
        else firm.open
    }

    private fun collectOpenCategories(
        list: List<ThirdGameOutput.GameCategory>?,
        returnData: ThirdGameOutput.Data?,
        openCategories: MutableList<ThirdGameOutput.GameCategory>
    ) {
        // The whole firm-based pass depends on the app-wide switch, compared as a string against
        // OPEN's value.
        if (AppConfigManager.appConfig.thirdOpen != SwitchStatus.OPEN.value.toString()) return
        list?.let { categories ->
            categories.forEach { cat ->
                val ids = cat.gameFirmIds?.split(",") ?: emptyList()
                // The labelled break stops at the first matching firm, so this loop adds each
                // category at most once. Example: with ids "3,7" and only firm 7 open, id 3 scans
                // the map without a match, then id 7 matches and the category is added.
                outerLoop@ for (id in ids) {
                    val map = returnData?.gameFirmMap
                    if (map != null) {
                        for ((_, value) in map) {
                            val matchFirm = cat.isCategoryOpen
                                    && value.id.toString() == id
                                    && value.open == SwitchStatus.OPEN.value
                                    && value.sysOpen != SwitchStatus.CLOSE.value
                            if (matchFirm) {
                                openCategories.add(cat)
                                break@outerLoop
                            }
                        }
                    }
                }
            }
            // Sorts the whole list, including the fixed categories added earlier, by category
            // sort.
            if (openCategories.size > 1) {
                openCategories.sortWith(CategorySortComparator())
            }
        }
    }

    /**
     * Both switches must equal OPEN here, which is stricter than for firms, where sysOpen only has
     * to differ from CLOSE.
     */
    private fun buildNavGameList(): List<NavGameInfoOutput.Game> {
        return GameConfigManager.navGameInfoData?.games
            ?.filter { navGame ->
                navGame.open == SwitchStatus.OPEN.value
                        && navGame.sysOpen == SwitchStatus.OPEN.value
                        && navGame.isMiniGame == 1
            }
            ?.sortedWith(NavGameSortComparator()) ?: emptyList()
    }

    private fun addHotGameTab(menu: HomeFirstLevelMenu) {
        val hotGames = mutableListOf<HomeGameItemData>()

        // Games of type 1 are left out. The tab is added even when empty, so the HOT card always
        // passes the later empty-tab filter.
        GameConfigManager.thirdGameData?.hotGameData?.forEach { game ->
            if (game.type != 1) {
                hotGames.add(HomeGameItemData(gameData = game))
            }
        }
        menu.tabPageDataList.add(HomeTabPageData(gameList = hotGames))
    }

    /**
     * Firms with no dictionary games get no tab; if none has games, the card is dropped by the
     * later filter.
     */
    private fun addFirmTabs(menu: HomeFirstLevelMenu, selectedFirms: List<ThirdGameOutput.GameFirm>) {
        for (firm in selectedFirms) {
            val gameList = buildFirmGameItems(firm)
            if (gameList.isNotEmpty()) {
                menu.tabPageDataList.add(HomeTabPageData(gameList, firm))
            }
        }
    }

    /**
     * Tabs carry only the firm, so these cards pass the filter whenever at least one firm was
     * selected.
     */
    private fun addFirmEmptyTabs(menu: HomeFirstLevelMenu, selectedFirms: List<ThirdGameOutput.GameFirm>) {
        for (firm in selectedFirms) {
            menu.tabPageDataList.add(HomeTabPageData(mutableListOf(), firm))
        }
    }

    private fun addGameTabs(menu: HomeFirstLevelMenu, gameList: List<NavGameInfoOutput.Game>) {
        menu.tabPageDataList.addAll(
            gameList.map { game -> HomeTabPageData(parent = game) }
        )
    }

    /**
     * For each id in order, every firm in the map with that id that is open and not system-closed
     * is collected, and the result is sorted by firm sort. Unlike collectOpenCategories, this does
     * not check the app-wide switch or the category's open flag.
     */
    private fun selectFirmsForCategoryList(
        category: ThirdGameOutput.GameCategory,
        returnData: ThirdGameOutput.Data?
    ): List<ThirdGameOutput.GameFirm> {
        val firms = mutableListOf<ThirdGameOutput.GameFirm>()
        val firmIds = category.gameFirmIds?.split(",")
        firmIds?.forEach { id ->
            returnData?.gameFirmMap?.forEach { (_, firm) ->
                val matchFirm = firm.id.toString() == id
                        && firm.open == SwitchStatus.OPEN.value
                        && firm.sysOpen != SwitchStatus.CLOSE.value
                if (matchFirm) {
                    firms.add(firm)
                }
            }
        }
        return firms.sortedWith(FirmSortComparator())
    }

    /**
     * Games come from the dictionary list stored under the firm's code; a missing map or code
     * gives an empty list.
     */
    private fun buildFirmGameItems(firm: ThirdGameOutput.GameFirm): List<HomeGameItemData> {
        return GameConfigManager.thirdGameData?.thirdDictMap
            ?.get(firm.firmCode)
            ?.map { g ->
                val newFirm = g
                // newFirm is the same object as g, so this writes the resolved firm state into the
                // cached dictionary entry itself.
                newFirm.open = resolveFirmOpen(firm)
                HomeGameItemData(gameData = newFirm)
            } ?: emptyList()
    }

    /**
     * Each comparator casts its Any arguments, so comparing another type throws
     * ClassCastException; compareValues puts a null sort before any non-null one.
     */
    class MenuSortComparator : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            val first = o1 as HomeFirstLevelMenu
            val second = o2 as HomeFirstLevelMenu
            return compareValues(first.sort, second.sort)
        }
    }

    class CategorySortComparator : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            val first = o1 as ThirdGameOutput.GameCategory
            val second = o2 as ThirdGameOutput.GameCategory
            return compareValues(first.sort, second.sort)
        }
    }

    class FirmSortComparator : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            val first = o1 as ThirdGameOutput.GameFirm
            val second = o2 as ThirdGameOutput.GameFirm
            return compareValues(first.sort, second.sort)
        }
    }

    class NavGameSortComparator : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            val first = o1 as NavGameInfoOutput.Game
            val second = o2 as NavGameInfoOutput.Game
            return compareValues(first.sort, second.sort)
        }
    }

    /**
     * A null gameData or null sort places the item before items that have a sort.
     */
    class GameItemSortComparator : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            val first = o1 as HomeGameItemData
            val second = o2 as HomeGameItemData
            return compareValues(first.gameData?.sort, second.gameData?.sort)
        }
    }
}
