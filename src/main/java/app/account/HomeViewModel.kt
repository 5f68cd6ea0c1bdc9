/*
 * Holds the home tab's state that its fragments share. This covers the game catalogue, split into
 * one StateFlow per game kind plus a keyed flow per firm category, and a set of one-shot event
 * flows that the UI methods fire from viewModelScope. loadThirdGames drives the data path: it
 * flags pendingPopupFlow, then sorts and filters the catalogue through buildGameCategories. It
 * then publishes the whole list to allGameCatesFlow and routes each category's list to its kind's
 * flow or to categoryFlows. updateGameFirm later patches a firm's sysOpen inside those cached
 * lists and announces the firm on loadFinishGameFirmFlow. The build and load helpers read
 * GameConfigManager's cached catalogue directly, while the is...MenuFor checks sort categories
 * into the menu types the pages handle.
 */
package app.account

import androidx.lifecycle.viewModelScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.service.UserMessageService
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeGameItemData
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeTabPageData
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.FAVORITE
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.ON_LIVE
import app.common.onCategorySelected
import fx.IoDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.EmptyGameCateList
import org.sytavik.wbpalmstar.uex11818.base.model.data.common.IGameCate
import org.sytavik.wbpalmstar.uex11818.base.model.repository.IndexRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.LotteryRepository
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.BY
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.CP
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.DJ
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.DZ
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.ESPORT
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.GAME_FIRM
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.HOT
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.LIVE
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.MINI
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.QP
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory.GameMenu.SP

/**
 * Every event MutableSharedFlow below is created with no replay and no buffer. An emit made while
 * no collector is subscribed is dropped, and an emit with collectors suspends until each has taken
 * the value.
 */
class HomeViewModel(
    private val indexRepository: IndexRepository,
    private val lotteryRepository: LotteryRepository,
) : BaseViewModel() {

    var firmCode: String? = null

    /**
     * Starts at HOME and is replaced only by selectHomeCategory.
     */
    var homeCategory: HomeFirstLevelMenuCategory = HomeFirstLevelMenuCategory.Main.HOME()


    /**
     * Stays null until the first loadThirdGames run publishes the sorted, filtered category list.
     * selectSubCategory treats null as "category absent", and bannerRefresh skips null and empty
     * lists.
     */
    private val _allGameCatesFlow = MutableStateFlow<List<ThirdGameOutput.GameCategory>?>(null)
    val allGameCatesFlow = _allGameCatesFlow.asStateFlow()

    /**
     * Each per-kind list stays null until loadThirdGames meets a category of that kind. A later
     * run whose catalogue lacks the kind leaves the old value in place, because only kinds that
     * are present get an emit.
     */
    private val _cpGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val cpGamesFlow = _cpGamesFlow.asStateFlow()

    private val _dzGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val dzGamesFlow = _dzGamesFlow.asStateFlow()

    private val _liveGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val liveGamesFlow = _liveGamesFlow.asStateFlow()

    private val _spGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val spGamesFlow = _spGamesFlow.asStateFlow()

    private val _byGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val byGamesFlow = _byGamesFlow.asStateFlow()

    private val _djGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val djGamesFlow = _djGamesFlow.asStateFlow()

    private val _qpGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val qpGamesFlow = _qpGamesFlow.asStateFlow()

    private val _miniGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val miniGamesFlow = _miniGamesFlow.asStateFlow()

    private val _esportGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val esportGamesFlow = _esportGamesFlow.asStateFlow()

    private val _hotGamesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val hotGamesFlow = _hotGamesFlow.asStateFlow()

    /**
     * (current page, total pages), starting at (0, 0). As with any StateFlow, setting a pair equal
     * to the current one reaches no collector.
     */
    private val _pagingFlow = MutableStateFlow(Pair(0, 0))
    val pagingFlow = _pagingFlow.asStateFlow()
    /**
     * (drag offset, second value). setHomeCategory replaces only the first element and keeps the
     * second.
     */
    private val _scrollFlow = MutableStateFlow(Pair(0, 0))
    private val scrollFlow = _scrollFlow

    // 按firmType和firmCode创建独立的StateFlow映射
    val categoryFlows = mutableMapOf<Pair<String?, String?>, MutableStateFlow<List<IGameCate>?>>()

    /**
     * Carries the firm once updateGameFirm has patched its sysOpen in the matching cached list.
     */
    private val _loadFinishGameFirmFlow = MutableSharedFlow<ThirdGameOutput.GameFirm?>()
    val loadFinishGameFirmFlow = _loadFinishGameFirmFlow.asSharedFlow()

    private val _refreshStateFlow = MutableSharedFlow<Any>()
    val refreshStateFlow = _refreshStateFlow.asSharedFlow()

    private val _retryCategoryFlow = MutableSharedFlow<HomeFirstLevelMenuCategory>()
    val retryCategoryFlow = _retryCategoryFlow.asSharedFlow()

    private val _selectSecondMenuFlow = MutableSharedFlow<Any>()
    val selectSecondMenuFlow = _selectSecondMenuFlow.asSharedFlow()

    /**
     * (category, firm code, isFirmOrCate) as sent by openThirdGameSecondMenu. selectSubCategory
     * always sends true for the flag.
     */
    private val _selectFirmCodeFlow = MutableSharedFlow<Triple<HomeFirstLevelMenuCategory, String, Boolean>>()
    val selectFirmCodeFlow = _selectFirmCodeFlow.asSharedFlow()

    private val _loginFlow = MutableSharedFlow<Boolean>()
    val loginFlow = _loginFlow.asSharedFlow()

    private val _firmListViewFlow = MutableSharedFlow<Boolean>()
    val firmListViewFlow = _firmListViewFlow.asSharedFlow()



    /**
     * (selectSort, sort) pairs from emitSelectSort.
     */
    private val _sortStateFlow = MutableSharedFlow<Pair<Boolean, Boolean>>()
    val sortStateFlow = _sortStateFlow.asSharedFlow()

    private val _selectPageFlow = MutableSharedFlow<Int>()
    val selectPageFlow = _selectPageFlow.asSharedFlow()

    private val _loadingFlow = MutableStateFlow(false)
    private val loadingFlow = _loadingFlow.asStateFlow()

    private val _loadingErrorFlow = MutableStateFlow<String?>(null)
    private val loadingErrorFlow = _loadingErrorFlow.asStateFlow()

    private val _retryFlow = MutableSharedFlow<Any>()
    private val retryFlow = _retryFlow.asSharedFlow()

    private val _refreshFlow = MutableSharedFlow<Any>()
    val refreshFlow = _refreshFlow.asSharedFlow()

    private val _selectAllGameFirm = MutableStateFlow<ThirdGameOutput.GameFirm?>(null)
    private val selectAllGameFirm = _selectAllGameFirm.asSharedFlow()

    private val _refreshAllFirmsFlow = MutableSharedFlow<Any>()
    private val refreshAllFirmsFlow = _refreshAllFirmsFlow.asSharedFlow()

    private val _refreshDataFlow = MutableSharedFlow<Any>()
    private val refreshDataFlow = _refreshDataFlow.asSharedFlow()

    private val _refreshMenuFlow = MutableSharedFlow<Any>()
    private val refreshMenuFlow = _refreshMenuFlow.asSharedFlow()

    private val _refreshListFlow = MutableSharedFlow<Any>()
    private val refreshListFlow = _refreshListFlow

    fun openThirdGameSecondMenu(
        category: HomeFirstLevelMenuCategory,
        firmCode: String,
        isFirmOrCate: Boolean = false,
    ) {
        // The emit runs in a new coroutine, so the call returns at once. If no collector is
        // subscribed at that moment, the triple is lost.
        viewModelScope.launch(IoDispatcher) {
            _selectFirmCodeFlow.emit(
                Triple(category, firmCode, isFirmOrCate)
            )
        }
    }

    /**
     * Launches on viewModelScope's default main dispatcher, unlike the IoDispatcher launches
     * around it.
     */
    fun emitSelectSort(selectSort: Boolean, sort: Boolean) {
        viewModelScope.launch {
            _sortStateFlow.emit(Pair(selectSort, sort))
        }
    }

    /**
     * Emitting to a MutableStateFlow only sets its value, so a (page, total) pair equal to the
     * current one is not delivered again.
     */
    fun emitPageSize(curPage: Int, totalPage: Int) {
        viewModelScope.launch {
            _pagingFlow.emit(Pair(curPage, totalPage))
        }
    }

    fun emitRefresh() {
        viewModelScope.launch {
            _refreshFlow.emit(Any())
        }
    }

    /**
     * Signals through refreshStateFlow; retryFlow is not touched here.
     */
    fun emitRetry() {
        viewModelScope.launch(IoDispatcher) {
            _refreshStateFlow.emit(Any())
        }
    }

    fun selectHomeCategory(homeFirstLevelMenuCategory: HomeFirstLevelMenuCategory) {
        // homeCategory is set and onCategorySelected runs synchronously, before the retry event
        // goes out in a coroutine. Collectors of retryCategoryFlow therefore already see the new
        // homeCategory.
        homeCategory = homeFirstLevelMenuCategory
        onCategorySelected(homeFirstLevelMenuCategory)
        viewModelScope.launch(IoDispatcher) {
            // On Android 9 (API 28) and below, the retry event waits 100 ms before it is emitted;
            // on newer versions it goes out at once.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                delay(100)
            }
            _retryCategoryFlow.emit(homeFirstLevelMenuCategory)
        }
    }

    fun emitLogin(isLogin: Boolean) {
        viewModelScope.launch(IoDispatcher) {
            _loginFlow.emit(isLogin)
        }
    }

    fun loadThirdGames(categories: List<ThirdGameOutput.GameCategory>) {
        // Set before the catalogue is built, so pendingPopupFlow turns non-null even if building
        // throws or keeps nothing. Each call stores a fresh Any(), which never equals the previous
        // one, so collectors are notified on every load.
        _pendingPopupFlow.value = Any()
        viewModelScope.launch(Dispatchers.Main + IoDispatcher) {
            // Suspends until every category has been sorted, filtered and loaded. The per-kind
            // flows are fed only after that.
            val allGames = buildGameCategories(categories)
            // The full list is published in its own child coroutine, so it may reach collectors
            // before or after the per-kind lists below.
            launch(Dispatchers.Main + IoDispatcher) {
                _allGameCatesFlow.emit(allGames)
            }
            // at most four categories are processed at the same time
            val limitedDispatcher = Dispatchers.Main.limitedParallelism(4)
            // Starts one child per category, and joinAll keeps the outer coroutine alive until all
            // of them finish. A kind with no branch below is skipped. If two categories share a
            // kind, whichever emits last wins that kind's flow.
            allGames.map { gameCategory ->
                launch(limitedDispatcher + IoDispatcher) {
                    val newCategory = gameCategory.toCategory()
                    val newList = gameCategory.gameCates
                    when {
                        newCategory == CP -> {
                            _cpGamesFlow.emit(newList)
                        }

                        newCategory == DZ -> {
                            _dzGamesFlow.emit(newList)
                        }

                        newCategory == LIVE -> {
                            _liveGamesFlow.emit(newList)
                        }

                        newCategory == SP -> {
                            _spGamesFlow.emit(newList)
                        }

                        newCategory == BY -> {
                            _byGamesFlow.emit(newList)
                        }

                        newCategory == DJ -> {
                            _djGamesFlow.emit(newList)
                        }

                        newCategory == QP -> {
                            _qpGamesFlow.emit(newList)
                        }

                        newCategory == MINI -> {
                            // The safe cast publishes null when the list is not an
                            // EmptyGameCateList; HOT below is treated the same way.
                            _miniGamesFlow.emit(newList as? EmptyGameCateList)
                        }


                        newCategory == ESPORT -> {
                            _esportGamesFlow.emit(newList)
                        }

                        newCategory == HOT -> {
                            _hotGamesFlow.emit(newList as? EmptyGameCateList)
                        }

                        // Each firm category gets its own flow keyed by (firmType, firmCode). The
                        // flow is created on first sight and reused by later loads, and no key is
                        // ever removed.
                        newCategory is GAME_FIRM -> {
                            // 将数据添加到对应的CategoryFlow中
                            val categoryKey = Pair(gameCategory.firmType, gameCategory.firmCode)
                            categoryFlows.getOrPut(categoryKey) {
                                MutableStateFlow(null)
                            }.emit(gameCategory.gameCates)
                        }
                    }
                }
            }.joinAll()
        }
    }

    fun updateGameFirm(firm: ThirdGameOutput.GameFirm?) {
        viewModelScope.launch(Dispatchers.Main + IoDispatcher) {
            // 首先尝试查找有关于该firmType和firmCode的CategoryFlow
            val categoryKey = categoryFlows.keys.find {
                it.first == firm?.firmType && it.second == firm?.firmCode
            }
            // The kind comes from the firm's gameCateCode. CP, MINI and any kind without a branch
            // give null, which ends the call with no event. For example, a firm with gameCateCode
            // "DZ" and no matching key patches _dzGamesFlow.
            val targetFlow =
                if (categoryKey != null) categoryFlows[categoryKey] else when (HomeFirstLevelMenuCategory.valueOf(
                    firm?.gameCateCode
                )) {

                    HomeFirstLevelMenuCategory.GameMenu.DZ -> _dzGamesFlow
                    HomeFirstLevelMenuCategory.GameMenu.LIVE -> _liveGamesFlow
                    HomeFirstLevelMenuCategory.GameMenu.SP -> _spGamesFlow
                    HomeFirstLevelMenuCategory.GameMenu.BY -> _byGamesFlow
                    HomeFirstLevelMenuCategory.GameMenu.DJ -> _djGamesFlow
                    HomeFirstLevelMenuCategory.GameMenu.ESPORT -> _esportGamesFlow
                    HomeFirstLevelMenuCategory.GameMenu.QP -> _qpGamesFlow
                    HomeFirstLevelMenuCategory.GameMenu.HOT -> _hotGamesFlow
                    else -> null
                }
            if (targetFlow == null) return@launch

            // Patches sysOpen in place on matching GameFirm entries. The list reference stays the
            // same, so the StateFlow does not re-emit, and collectors learn of the change only
            // through loadFinishGameFirmFlow. A null list value patches nothing, yet the event is
            // still sent.
            targetFlow.value?.forEach {
                if (it is ThirdGameOutput.GameFirm && it.firmType == firm?.firmType && it.firmCode == firm?.firmCode) {
                    it.sysOpen = firm?.sysOpen
                }
            }
            _loadFinishGameFirmFlow.emit(firm)
        }
    }

    fun emitFirmListView(isListView: Boolean) {
        viewModelScope.launch(IoDispatcher) {
            _firmListViewFlow.emit(isListView)
        }

    }

    /**
     * Carries the tab index to select; this one launches on the default main dispatcher.
     */
    fun emitSelectTabPosition(tabPosition: Int) {
        viewModelScope.launch {
            _selectPageFlow.emit(tabPosition)
        }
    }

    // The home tab's state that its fragments share (the host, the category bar, the drawer).

    private val _pendingPopupFlow = MutableStateFlow<Any?>(null)

    /** Non-null once the index data has arrived: the home popups then have something to show. */
    fun pendingPopupFlow() = _pendingPopupFlow.asStateFlow()

    /**
     * Each notifyFavouriteChanged emits a fresh object, so repeated changes are never merged.
     */
    private val _favouriteChangedFlow = MutableSharedFlow<Any>()

    fun favouriteChangedFlow() = _favouriteChangedFlow.asSharedFlow()

    fun notifyFavouriteChanged() {
        viewModelScope.launch(IoDispatcher) { _favouriteChangedFlow.emit(Any()) }
    }

    /**
     * The starting values (shown true, opening false) make the floating buttons visible from the
     * start.
     */
    private val _homeShownFlow = MutableStateFlow(true)
    private val _menuOpeningFlow = MutableStateFlow(false)

    /** The floating buttons show while the home content is shown and the drawer is not opening. */
    fun fabVisibleFlow() = combine(_homeShownFlow, _menuOpeningFlow) { shown, opening -> shown && !opening }
        .distinctUntilChanged()

    fun setHomeShown(shown: Boolean) {
        _homeShownFlow.value = shown
    }

    fun setMenuOpening(opening: Boolean) {
        _menuOpeningFlow.value = opening
    }

    /**
     * The ErrorOutput carries the category's name as msg and -1 as code.
     */
    private val _menuSelectErrorFlow = MutableSharedFlow<ErrorOutput?>()

    /** Errors met while opening a selected category (MainActivity shows them). */
    val getMenuSelectEventFlow = _menuSelectErrorFlow.asSharedFlow()

    /** Opens the lobby [firmCode] of [category] (a bottom item or link that names a sub category). */
    fun selectSubCategory(category: HomeFirstLevelMenuCategory, firmCode: String) {
        // The != false test makes a null catalogue, where nothing has loaded yet, count as
        // missing. It is treated the same as a loaded list with no category of a matching name.
        // For example, a null value gives none() == null, and null != false is true, so the error
        // is sent.
        if (allGameCatesFlow.value?.none { it.toCategory()?.name == category.name } != false) {
            viewModelScope.launch(IoDispatcher) {
                _menuSelectErrorFlow.emit(ErrorOutput(msg = category.name, code = -1))
            }
            return
        }
        // Reached only when the catalogue holds the category, and it opens the lobby with
        // isFirmOrCate set to true.
        openThirdGameSecondMenu(category, firmCode, true)
    }

    /** The drag offset of the category pager (vnsxv3 container). */
    fun setHomeCategory(offset: Int) {
        // Replaces only the offset and keeps the pair's second value.
        _scrollFlow.value = Pair(offset, _scrollFlow.value.second)
    }

    /** Rebuilds the category lists from the catalogue already loaded (pull to refresh of HOT). */
    suspend fun loadData(owner: LifecycleOwner) {
        // Returns with nothing done when no catalogue is cached.
        val source = GameConfigManager.thirdGameData?.gameCatList ?: return
        // CREATED, STARTED and RESUMED pass this check; INITIALIZED and DESTROYED do not.
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            loadThirdGames(source)
        }
    }

    /**
     * The categories the home tab shows, in sort order, each with its list filled in: open
     * categories of a shown kind whose list is not empty (FAVORITE stays, it fills on login).
     */
    suspend fun buildGameCategories(source: List<ThirdGameOutput.GameCategory>): List<ThirdGameOutput.GameCategory> {
        // GameCategorySortComparator fixes the order before any filtering, so the returned list
        // keeps that order. OpenCategoryFlow is given the sorted categories and this view model.
        val opened = OpenCategoryFlow(source.sortedWith(GameCategorySortComparator()).asFlow(), this)
        // Each category that OpenCategoryFlow lets through is loaded by FullCategoryGamesLoader,
        // which is handed this flow's collector. The flow is cold, so nothing runs until loaded is
        // collected below.
        val loaded = flow { opened.collect { FullCategoryGamesLoader(it, this@HomeViewModel).load(this) } }
        val kept = mutableListOf<ThirdGameOutput.GameCategory>()
        loaded.collect { category ->
            val favourite = category.toCategory() == FAVORITE
            // FAVORITE is kept even with an empty list; every other category needs at least one
            // entry in gameCates.
            if (favourite || category.gameCates.isNotEmpty()) kept += category
        }
        return kept
    }

    fun isCpOrMiniMenuFor(category: HomeFirstLevelMenuCategory) = category == CP || category == MINI

    /**
     * Any GAME_FIRM instance counts, whatever its firm, while the named kinds are matched by
     * equality.
     */
    fun isGameCategoryMenuFor(category: HomeFirstLevelMenuCategory) =
        category is GAME_FIRM || category in listOf(DZ, BY, SP, LIVE, DJ, QP, ESPORT, HomeFirstLevelMenuCategory.GameMenu.CG)

    fun isHotOrFavoriteMenuFor(category: HomeFirstLevelMenuCategory) =
        category == HOT || category == FAVORITE

    /**
     * ON_LIVE counts only while its live gaming table is enabled.
     */
    fun isLiveMenuEnabledFor(category: HomeFirstLevelMenuCategory) =
        category == ON_LIVE && ON_LIVE.isLiveGamingTableEnable()

    /** The lottery categories that hold open games, in sort order. */
    fun buildCpGameList(): List<IGameCate> =
        GameConfigManager.navGameInfoData?.gameCates.orEmpty()
            .filter { cate -> GameConfigManager.createLotteryPageData(cate).isNotEmpty() }
            .sortedBy { it.sort ?: 0.0 }

    /** The open mini games, as one page. */
    fun buildMiniGameCateList(): List<IGameCate> =
        EmptyGameCateList(
            GameConfigManager.navGameInfoData?.games.orEmpty()
                .filter { it.isMiniGame == 1 && it.open == SwitchStatus.OPEN.value && it.sysOpen == SwitchStatus.OPEN.value }
                .sortedWith(NavGameSortComparator())
        )

    /** The hot games (type 1 entries are banners, not games), as one page. */
    fun buildHotGameCateList(): List<IGameCate> =
        EmptyGameCateList(GameConfigManager.thirdGameData?.hotGameData.orEmpty().filter { it.type != 1 })

    /**
     * Returns a fresh empty page on each call.
     */
    fun getEmptyGameCateList(): List<IGameCate> = EmptyGameCateList()

    /** The open live-casino lobbies (the ON_LIVE tab shows their tables). */
    fun getOnLiveFirmList(): List<IGameCate> =
        GameConfigManager.thirdGameData?.gameFirmMap?.values.orEmpty()
            .filter { it.gameCateCode == LIVE.name && it.isFirmOpen() }
            .sortedWith(GameFirmSortComparator())

    /** The open lobbies (firms) listed in the category's gameFirmIds, in sort order. */
    fun loadFirmsForCategory(category: ThirdGameOutput.GameCategory): List<IGameCate> {
        // No gameFirmIds means no firms. Ids are split on commas and trimmed, so "3, 7" matches
        // the firms whose id prints as 3 or 7.
        val ids = category.gameFirmIds?.split(",")?.map { it.trim() } ?: return emptyList()
        // The result follows GameFirmSortComparator, not the order of the ids.
        return GameConfigManager.thirdGameData?.gameFirmMap?.values.orEmpty()
            .filter { it.id?.toString() in ids && it.isFirmOpen() }
            .sortedWith(GameFirmSortComparator())
    }

    /**
     * open must equal OPEN, while sysOpen only has to differ from CLOSE, so a firm with a null
     * sysOpen still counts as open.
     */
    private fun ThirdGameOutput.GameFirm.isFirmOpen() =
        open == SwitchStatus.OPEN.value && sysOpen != SwitchStatus.CLOSE.value

    // The menu as version B's home pages read it (HomeGameListFragment, HomeBannerFragment, MiniListFragment).

    /** Whether the home drawer is open: the banner page pauses meanwhile. */
    val menuExpanded: StateFlow<Boolean> get() = _menuOpeningFlow

    /** The categories were loaded (again): the banner page sets its banners up again. */
    fun bannerRefresh(): Flow<List<ThirdGameOutput.GameCategory>> = allGameCatesFlow.filterNotNull().filter { it.isNotEmpty() }

    /**
     * Holds categories picked in the menu. scrollResetSignal and appBarExpanded are derived from
     * this flow.
     */
    private val _categoryClickFlow = MutableSharedFlow<HomeFirstLevelMenuCategory>()

    /** The categories picked in version B's menu (its top bar's logo, the mini-games row's "more"). */
    fun categoryClicks() = _categoryClickFlow.asSharedFlow()

    /**
     * Launches on the default main dispatcher; a click made while nothing collects is lost.
     */
    fun selectCategory(category: HomeFirstLevelMenuCategory) {
        viewModelScope.launch { _categoryClickFlow.emit(category) }
    }

    /** HOME was picked (again, as the logo does): the lists go back to their start. */
    fun scrollResetSignal(): Flow<HomeFirstLevelMenuCategory> = categoryClicks().filter { it is HomeFirstLevelMenuCategory.Main.HOME }

    /** The header above the lists opens again with each [scrollResetSignal]. */
    fun appBarExpanded(): Flow<Boolean> = scrollResetSignal().map { true }

    /** Builds the menu's categories from the game catalogue the home data loaded. */
    fun loadMenus() {
        // Does nothing when no catalogue is cached. Otherwise it is the same as loadThirdGames on
        // the cached list, including the pendingPopupFlow update.
        GameConfigManager.thirdGameData?.gameCatList?.let(::loadThirdGames)
    }

    /** The MINI category's games, one page each. */
    fun miniGameList(): Flow<MutableList<HomeTabPageData>?> = miniGamesFlow.map { games ->
        games?.filterIsInstance<NavGameInfoOutput.Game>()?.mapTo(mutableListOf()) { HomeTabPageData(listOf(HomeGameItemData(it))) }
    }

    /**
     * The entry the menu shows as chosen: the page shown, or MORE for a category it does not list
     * (version B's menu bar, which reads it, is not in the tree).
     */
    var highlightedMenu: HomeFirstLevelMenuCategory? = null
        /**
         * highlightMenu is the only writer.
         */
        private set

    fun highlightMenu(category: HomeFirstLevelMenuCategory) {
        highlightedMenu = category
    }

    /** Tells the menu that its entries or its choice changed. */
    fun notifyMenuUpdated() {
        // The update is emitted with no replay, so it reaches only the collectors subscribed at
        // that moment.
        viewModelScope.launch { _refreshMenuFlow.emit(Any()) }
    }

    /** Games tapped in the menu's lists; the program's lists open their games themselves, handing none on. */
    fun gameClicks(): Flow<NavGameInfoOutput.Game?> = emptyFlow()

    /** The promotions were opened: their tab's red dot goes. */
    fun onPromotionClicked() = UserMessageService.showRewardRedPoint(false)
}
