package app.account

import androidx.lifecycle.viewModelScope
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

class HomeViewModel(
    private val indexRepository: IndexRepository,
    private val lotteryRepository: LotteryRepository,
) : BaseViewModel() {

    /**
     * The cast yields a String? property that starts as null.
     */
    var firmCode = null as? String

    var homeCategory: HomeFirstLevelMenuCategory = HomeFirstLevelMenuCategory.Main.HOME()


    private val _allGameCatesFlow = MutableStateFlow<List<IGameCate>?>(null)
    val allGameCatesFlow = _allGameCatesFlow.asStateFlow()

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
     * Holds (current page, total pages) and starts at (0, 0).
     */
    private val _pagingFlow = MutableStateFlow(Pair(0, 0))
    val pagingFlow = _pagingFlow.asStateFlow()
    private val _scrollFlow = MutableStateFlow(Pair(0, 0))
    private val scrollFlow = _scrollFlow

    // 按firmType和firmCode创建独立的StateFlow映射
    val categoryFlows = mutableMapOf<Pair<String?, String?>, MutableStateFlow<List<IGameCate>?>>()

    private val _loadFinishGameFirmFlow = MutableSharedFlow<ThirdGameOutput.GameFirm?>()
    val loadFinishGameFirmFlow = _loadFinishGameFirmFlow.asSharedFlow()

    private val _refreshStateFlow = MutableSharedFlow<Any>()
    val refreshStateFlow = _refreshStateFlow.asSharedFlow()

    private val _retryCategoryFlow = MutableSharedFlow<HomeFirstLevelMenuCategory>()
    val retryCategoryFlow = _retryCategoryFlow.asSharedFlow()

    private val _selectSecondMenuFlow = MutableSharedFlow<Any>()
    val selectSecondMenuFlow = _selectSecondMenuFlow.asSharedFlow()

    /**
     * There is no replay or buffer. If nothing is collecting when emit runs, the selection is
     * dropped, and a late subscriber never sees it.
     */
    private val _selectFirmCodeFlow = MutableSharedFlow<Triple<HomeFirstLevelMenuCategory, String, Boolean>>()
    val selectFirmCodeFlow = _selectFirmCodeFlow.asSharedFlow()

    private val _loginFlow = MutableSharedFlow<Boolean>()
    val loginFlow = _loginFlow.asSharedFlow()

    private val _firmListViewFlow = MutableSharedFlow<Boolean>()
    val firmListViewFlow = _firmListViewFlow.asSharedFlow()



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
        // Emitting inside a coroutine keeps callers from suspending while emit waits for the
        // collectors.
        viewModelScope.launch(IoDispatcher) {
            _selectFirmCodeFlow.emit(
                Triple(category, firmCode, isFirmOrCate)
            )
        }
    }

    fun emitSelectSort(selectSort: Boolean, sort: Boolean) {
        viewModelScope.launch {
            _sortStateFlow.emit(Pair(selectSort, sort))
        }
    }

    fun emitPageSize(curPage: Int, totalPage: Int) {
        viewModelScope.launch {
            // The target is a StateFlow, so emitting a pair equal to the current one does not
            // notify collectors again.
            _pagingFlow.emit(Pair(curPage, totalPage))
        }
    }

    fun emitRefresh() {
        viewModelScope.launch {
            // A fresh Any() per call makes each refresh a separate event for collectors.
            _refreshFlow.emit(Any())
        }
    }

    fun emitRetry() {
        viewModelScope.launch(IoDispatcher) {
            _refreshStateFlow.emit(Any())
        }
    }

    fun selectHomeCategory(homeFirstLevelMenuCategory: HomeFirstLevelMenuCategory) {
        // homeCategory is set before the event is launched, so collectors reading it see the new
        // category.
        homeCategory = homeFirstLevelMenuCategory
        homeFirstLevelMenuCategory.onCategorySelected()
        viewModelScope.launch(IoDispatcher) {
            // On API 28 (Android 9) and older, the retry event is held back 100 ms before it is
            // emitted.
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

    fun loadThirdGames(allGames: List<ThirdGameOutput.GameCategory>) {
        viewModelScope.launch(Dispatchers.Main + IoDispatcher) {
            launch(Dispatchers.Main + IoDispatcher) {
                // The full category list is published before the per-category flows are filled.
                _allGameCatesFlow.emit(allGames)
            }
            // at most four categories are processed at the same time
            val limitedDispatcher = Dispatchers.Main.limitedParallelism(4)
            // Each category is handled in its own child coroutine. joinAll keeps the outer
            // coroutine alive until every category has been emitted.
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
                            _miniGamesFlow.emit(newList as? EmptyGameCateList)
                        }


                        newCategory == ESPORT -> {
                            _esportGamesFlow.emit(newList)
                        }

                        newCategory == HOT -> {
                            _hotGamesFlow.emit(newList as? EmptyGameCateList)
                        }

                        newCategory is GAME_FIRM -> {
                            // 将数据添加到对应的CategoryFlow中
                            val categoryKey = Pair(gameCategory.firmType, gameCategory.firmCode)
                            // One flow per (firmType, firmCode) pair is created the first time
                            // that pair is seen. After that it is reused, so collectors already
                            // holding it keep getting later lists.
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
            // Categories not listed above map to null. The update then stops, and
            // loadFinishGameFirmFlow gets nothing.
            if (targetFlow == null) return@launch

            targetFlow.value?.forEach {
                if (it is ThirdGameOutput.GameFirm && it.firmType == firm?.firmType && it.firmCode == firm?.firmCode) {
                    // Items are changed in place and the list keeps the same reference, so a
                    // StateFlow collector of the list sees no new emission. The firm is re-sent on
                    // loadFinishGameFirmFlow below so the UI can redraw it.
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

    fun emitSelectTabPosition(tabPosition: Int) {
        viewModelScope.launch {
            _selectPageFlow.emit(tabPosition)
        }
    }

}
