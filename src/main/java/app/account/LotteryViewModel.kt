/*
 * Keeps the screen state for a lottery game: the countdown to the current turn's bet close, the
 * last draw and its jackpot, pages of past draws, the players' bets, and digit statistics, each
 * published through its own StateFlow or SharedFlow. Control starts in getGameTime, whose result
 * feeds updateCountdown and then getLastLottery. getLastLottery's result goes through
 * handleLastResult into lotteryFlow and jackpotFlow, and it loads again while the game time names
 * a newer turn. startPolling hands updateCountdown to repeatEvery, and once the open time has
 * passed updateCountdown calls getGameTime again; startTimer re-reads the last draw on a
 * five-second tick. refreshHistory and appendLastLottery keep historyFlow, newest first, and for
 * the game's category computeStats or computeTrends turn it into counts over 20, 50 and 100 draws,
 * held back while the externally set isRefreshing flag is true.
 */
package app.account

import android.graphics.drawable.Drawable
import androidx.lifecycle.viewModelScope
import app.appearance.ThemeManager
import app.event.GameEvent
import app.game.isBlankValue
import app.game.isTimed
import logging.AppLogger
import fx.IoDispatcher
import fx.ImageLoader
import fx.CoroutineLauncher.runAfter as repeatEvery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.GameVietnamBetResultEntity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.ErrorMsgEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.GameTimeRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.LotteryRepository
import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.JackpotWinnerVOs
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutputData
import org.sytavik.wbpalmstar.uex11818.base.network.result.lottery_result_by_page.GetLotteryResultByPageOutput
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil
import org.sytavik.wbpalmstar.uex11818.base.network.request.GetLotteryResultByPageRequest
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserData
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryByPageOutput
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import app.api.GameJackpotService
import app.network.ServiceCreator
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.CurrentJackpotData

/**
 * The JVM getter of lotteryRepository is renamed because the property's default getter would clash
 * with the explicit getLotteryRepository method further down.
 */
class LotteryViewModel(
    @get:JvmName("lotteryRepositoryValue") val lotteryRepository: LotteryRepository,
    private val gameTimeRepository: GameTimeRepository
) : BaseViewModel() {

    /**
     * The pending retry from retryRefresh; while it is active, further retry requests return at
     * once.
     */
    private var loadJob: Job? = null
    /**
     * The five-second loop started by startTimer; startTimer replaces it and cancelJobs clears it.
     */
    private var resultJob: Job? = null
    /**
     * The getLastLottery launch from the latest startTimer tick; each tick cancels the previous
     * one before launching the next.
     */
    private var timerJob: Job? = null
    /**
     * The countdown loop from startPolling; a non-null value blocks startPolling, and
     * cancelRefresh sets it back to null so polling can start again.
     */
    private var refreshJob: Job? = null
    /**
     * The last game time from getGameTime; null before the first load and after cancelRefresh,
     * which makes updateCountdown publish Idle.
     */
    private var gameTimeOutput: GameTimeOutput? = null
    /**
     * The newest draw known, written by handleLastResult and updateLastLotteryData and prepended
     * to the history by appendLastLottery.
     */
    private var lastDrawData: LastLotteryOutputData? = null
    /**
     * While true, emitStats and emitTrendStats wait in 200 ms steps before publishing; only
     * setRefreshing changes it.
     */
    private var isRefreshing: Boolean = false

    /**
     * Digit icons keyed 0 to 9, filled in one putAll by init, so it holds either all ten or none.
     */
    private val iconCache: MutableMap<Int, Drawable> = LinkedHashMap()
    /**
     * No replay and no buffer: a result emitted while no collector is subscribed is dropped.
     * loadLast10Lottery feeds it and the init collector reads it.
     */
    private val refreshTrigger = MutableSharedFlow<RepoApiResult<GetLotteryResultByPageOutput>>(0)

    /**
     * The last draw's turn, numbers and jackpot icon flag, set by handleLastResult and placeBet.
     */
    private val _lotteryFlow = MutableStateFlow<LotteryState>(LotteryState.Idle)
    val lotteryFlow: StateFlow<LotteryState> = _lotteryFlow

    /**
     * Loading, Error or Success of the draw lists loaded by loadLast10Lottery and placeBet.
     */
    private val _historyStateFlow = MutableStateFlow<HistoryState>(HistoryState.Idle)
    val historyStateFlow: StateFlow<HistoryState> = _historyStateFlow

    private val _countdownFlow = MutableStateFlow<CountdownState>(CountdownState.Idle)
    val countdownFlow: StateFlow<CountdownState> = _countdownFlow

    /**
     * RefreshState.Loaded is not a data class, so every successful game time load makes a new
     * instance that replaces the value even when the turn number repeats.
     */
    private val _refreshFlow = MutableStateFlow<RefreshState>(RefreshState.Idle)
    val refreshFlow: StateFlow<RefreshState> = _refreshFlow

    /**
     * Set by placeBet; not to be confused with the resultFlow() method, which returns placedBets.
     */
    private val _resultFlow = MutableStateFlow<BetResult>(BetResult.Idle)
    val resultFlow: StateFlow<BetResult> = _resultFlow

    /**
     * The initial value is an empty item, not null, so the first load compares against that item's
     * missing turn number in handleLastResult.
     */
    private val _lastLotteryFlow = MutableStateFlow<LastLotteryOutputData?>(LastLotteryOutputData())
    /**
     * Exposed as a SharedFlow but backed by a StateFlow, so a new collector still gets the current
     * value and a value equal to the current one is not emitted again.
     */
    val lastLotteryFlow: SharedFlow<LastLotteryOutputData?> = _lastLotteryFlow.asSharedFlow()

    /**
     * handleLastResult sets Idle or Success and then starts loadCurrentJackpot, whose Loaded may
     * replace that Success when its request finishes.
     */
    private val _jackpotFlow = MutableStateFlow<JackpotState>(JackpotState.Idle)
    val jackpotFlow: StateFlow<JackpotState> = _jackpotFlow

    /**
     * Newest draw first; refreshHistory loads from the server only while this list is empty and
     * otherwise only prepends lastDrawData.
     */
    private val _historyFlow = MutableStateFlow<List<LastLotteryOutputData>>(ArrayList())
    val historyFlow: StateFlow<List<LastLotteryOutputData>> = _historyFlow.asStateFlow()

    /**
     * Three heights sent by emitHeight; all zero until the first call.
     */
    private val _heightFlow = MutableStateFlow(SetCoverTopHeight(0, 0, 0))
    val heightFlow: StateFlow<SetCoverTopHeight> = _heightFlow.asStateFlow()

    private var _listState = MutableStateFlow<List<Any>>(emptyList())
    private val listState: StateFlow<List<Any>> = _listState.asStateFlow()

    /**
     * The history collector is subscribed here, before any caller can reach loadLast10Lottery, and
     * the ten digit icons are loaded in the background.
     */
    init {
        refreshTrigger.onEach { result ->
            when (result) {
                is RepoApiResult.Loading -> _historyStateFlow.value = HistoryState.Loading
                is RepoApiResult.Error -> _historyStateFlow.value = HistoryState.Error
                is RepoApiResult.Success -> {
                    val data = result.data
                    // A null body, a response whose isSuccess is false, or a null or empty rows
                    // list all count as Error, so Success never carries an empty list.
                    _historyStateFlow.value = if (data != null && data.isSuccess() && !data.rows.isNullOrEmpty()) {
                        HistoryState.Success(data.rows ?: emptyList())
                    } else {
                        HistoryState.Error
                    }
                }
            }
        }.launchIn(viewModelScope)
        viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
            val cache = iconCache
            val icons = LinkedHashMap<Int, Drawable>()
            // Icons go into a local map first; the first null result returns from the launch
            // before putAll, leaving the cache empty rather than partly filled.
            for (index in 0..9) {
                icons[index] = ImageLoader.loadDrawable(ThemeManager.context, OnlineResourceManager.staticWingo("ic_open_lottery_$index"), throwOnError = true)
                    ?: return@launch
            }
            cache.putAll(icons)
        }
    }

    // Digit counts over the last 20, 50 and 100 draws
    private val _numberStats20 = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val numberStats20: StateFlow<Map<Int, Int>> = _numberStats20.asStateFlow()

    private val _numberStats50 = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val numberStats50: StateFlow<Map<Int, Int>> = _numberStats50.asStateFlow()

    private val _numberStats100 = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val numberStats100: StateFlow<Map<Int, Int>> = _numberStats100.asStateFlow()

    // Per-position counts over the last 20, 50 and 100 draws
    private val _positionStats20 = MutableStateFlow<Map<Int, Map<Int, Int>>>(emptyMap())
    private val positionStats20: StateFlow<Map<Int, Map<Int, Int>>> = _positionStats20.asStateFlow()

    private val _positionStats50 = MutableStateFlow<Map<Int, Map<Int, Int>>>(emptyMap())
    private val positionStats50: StateFlow<Map<Int, Map<Int, Int>>> = _positionStats50.asStateFlow()

    private val _positionStats100 = MutableStateFlow<Map<Int, Map<Int, Int>>>(emptyMap())
    private val positionStats100: StateFlow<Map<Int, Map<Int, Int>>> = _positionStats100.asStateFlow()

    /**
     * The history with lastDrawData prepended, set only by appendLastLottery.
     */
    private val _recentResultsFlow = MutableStateFlow<List<LastLotteryOutputData>>(emptyList())
    val recentResultsFlow: StateFlow<List<LastLotteryOutputData>> = _recentResultsFlow.asStateFlow()

    /**
     * Fed by emitJackpot; without replay, a flag sent while nobody collects is lost.
     */
    private val _controlFlow = MutableSharedFlow<Boolean>()
    val controlFlow: SharedFlow<Boolean> = _controlFlow.asSharedFlow()

    /**
     * Result positions chosen by loadHistory; without replay, a late collector misses earlier
     * lists.
     */
    private val _trendFlow = MutableSharedFlow<List<Int>>()
    val trendFlow: SharedFlow<List<Int>> = _trendFlow.asSharedFlow()

    private val _betResultFlow = MutableSharedFlow<GameVietnamBetResultEntity>()
    val betResultFlow: SharedFlow<GameVietnamBetResultEntity> = _betResultFlow.asSharedFlow()

    private val _eventFlow = MutableSharedFlow<GameEvent>()
    val eventFlow: SharedFlow<GameEvent> = _eventFlow.asSharedFlow()

    private val _stateFlow = MutableStateFlow<EmptyState>(EmptyState.Idle)
    private val stateFlow: StateFlow<EmptyState> = _stateFlow

    private val _refreshTimeFlow = MutableStateFlow<RefreshTimeState>(RefreshTimeState.Idle)
    private val refreshTimeFlow: StateFlow<RefreshTimeState> = _refreshTimeFlow

    private val _forcePickSpinFlow = MutableSharedFlow<Unit>()
    private val forcePickSpinFlow: SharedFlow<Unit> = _forcePickSpinFlow.asSharedFlow()

    /**
     * Server time is the device clock minus UserDataManager.getDiffTime(). Example: betEndTime
     * 100000 and server time 40000 leave 60000 ms, published as Running with TimeUtil.format's
     * output split on colons; exactly 0 is still Running, anything below it is Ended.
     */
    private fun updateCountdown() {
        try {
            val currentTime = System.currentTimeMillis() - UserDataManager.getDiffTime()
            val betEndTime = gameTimeOutput?.t?.betEndTime ?: 0L
            val remainingTime = betEndTime - currentTime
            val openTime = gameTimeOutput?.t?.openTime ?: 0L
            val untilOpenTime = openTime - currentTime
            _countdownFlow.value = if (gameTimeOutput?.t == null) {
                CountdownState.Idle
            } else if (remainingTime >= 0L) {
                CountdownState.Running(TimeUtil.format(remainingTime).split(":"))
            } else {
                CountdownState.Ended
            }
            // With no game time, openTime falls back to 0 and this is negative, so every call
            // reloads the game time until one arrives; with a game time, it reloads once the open
            // time has passed.
            if (untilOpenTime < 0L) {
                getGameTime()
            }
        } catch (e: Exception) {
            // Any exception turns into a getGameTime three seconds later instead of leaving the
            // polling loop.
            retryRefresh()
        }
    }

    // ---- the recent draws' pages and the players' bets on the current turn ----

    private var betsJob: Job? = null

    /** The job loading the players' bets of the current turn (RestartBetJobLambda). */
    fun getRefreshJob(): Job? = betsJob

    /**
     * Separate from the private refreshJob field, which holds the countdown loop started by
     * startPolling.
     */
    fun setRefreshJob(job: Job?) {
        betsJob = job
    }

    /** The players' bets of the current turn that are placed already (addTime passed). */
    private val placedBets = MutableStateFlow<List<SolriNiaUserData>>(emptyList())

    /**
     * Hands out the mutable flow itself, so callers can write the placed bets directly.
     */
    fun resultFlow(): MutableStateFlow<List<SolriNiaUserData>> = placedBets

    /** The players' bets shown as they come in: each is added once its add time is reached. */
    val lastLotteryData = MutableStateFlow<List<SolriNiaUserData>>(emptyList())

    /** Pages of the recent draws (FetchLastLotteryLambda) and the first bets (UnsettledBetsFlowLoader). */
    val lotteryHistory = MutableSharedFlow<HistoryState>(replay = 1, extraBufferCapacity = 1)

    /**
     * Replay 1 gives a late collector the latest state; the one extra buffer slot lets an emit go
     * on while a slow collector has not yet read the replayed value.
     */
    fun historyFlow(): MutableSharedFlow<HistoryState> = lotteryHistory

    /**
     * Same buffering as lotteryHistory: replay 1 plus one extra slot.
     */
    private val recentDraws = MutableSharedFlow<List<LastLotteryOutputData>>(replay = 1, extraBufferCapacity = 1)

    /** The first page of the recent draws, newest first. */
    fun lotteryFlow(): MutableSharedFlow<List<LastLotteryOutputData>> = recentDraws

    /**
     * Only the first row, the newest, is kept; an empty list leaves lastDrawData unchanged.
     */
    fun updateLastLotteryData(rows: List<LastLotteryOutputData>) {
        rows.firstOrNull()?.let { lastDrawData = it }
    }

    /** Loads the players' bets of the current turn again (after a bet, or a new turn). */
    fun loadPlayersBets() {
        // Each call launches another run of RestartBetJobLambda bound to this view model.
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) { RestartBetJobLambda(this@LotteryViewModel)() }
    }

    /** Adds the bets not yet placed as their add time comes, then publishes the first of them. */
    fun emitUnsettledRows(rows: List<SolriNiaUserData>) {
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            // The shown list is cleared first, then UnsettledBetsLoader is awaited within this
            // coroutine, so UnsettledBetsFlowLoader receives the list as it stands after the
            // loader's deferred completes.
            lastLotteryData.value = emptyList()
            UnsettledBetsLoader(rows, this@LotteryViewModel)(this).await()
            UnsettledBetsFlowLoader(this@LotteryViewModel, lastLotteryData.value)()
        }
    }

    /** The game time is known: the recent draws are loaded. */
    fun onGameTimeReady() = refreshNow()

    /**
     * Loads the first page of the recent draws; until it holds the last draw known, it tries again
     * a second later (three seconds after a failed request).
     */
    fun refreshNow() {
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            try {
                // Pages of RECENT_PAGE_SIZE (30) rows pass through MapResponseFlow; each Success
                // goes to FetchLastLotteryLambda with true (a body of another type arrives as
                // null), each Error starts RefreshAfter3s in a child coroutine, and Loading is
                // ignored.
                MapResponseFlow(flow { LoadLotteryPageFlow(this@LotteryViewModel, RECENT_PAGE_SIZE).collect(this) }, this@LotteryViewModel)
                    .collect(FlowCollector { result ->
                        when (result) {
                            is RepoApiResult.Success ->
                                FetchLastLotteryLambda(result.data as? LastLotteryByPageOutput, this@LotteryViewModel, true)(this)
                            is RepoApiResult.Error -> launch { RefreshAfter3s(this@LotteryViewModel)() }
                            else -> Unit
                        }
                    })
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cleared scope stops here instead of scheduling
                // RefreshAfter1s.
                throw e
            } catch (e: Exception) {
                // Any other exception thrown while collecting goes to RefreshAfter1s.
                RefreshAfter1s(this@LotteryViewModel)()
            }
        }
    }

    /** After a new draw: the recent draws are loaded again (when the game time is known). */
    fun onNewDraw() {
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            // CancelLambda finishes before UpdateFlagLambda runs with true, both in the same
            // coroutine.
            CancelLambda(this@LotteryViewModel)()
            UpdateFlagLambda(this@LotteryViewModel, true)()
        }
    }

    /**
     * Returns countdown, last draw and jackpot to Idle. cancelRefresh also stops the countdown
     * loop and drops gameTimeOutput, so startPolling can start again and the next countdown is
     * Idle until a game time loads.
     */
    fun resetState() {
        _countdownFlow.value = CountdownState.Idle
        _lotteryFlow.value = LotteryState.Idle
        _jackpotFlow.value = JackpotState.Idle
        // the previous game's draws: refreshHistory loads the next game's own, which its statistics count
        _historyFlow.value = emptyList()
        cancelRefresh()
    }

    fun getGameTimeOutput(): GameTimeOutput? = gameTimeOutput

    /**
     * Same object as the lotteryRepository property, whose JVM getter is renamed so this method
     * can exist.
     */
    fun getLotteryRepository(): LotteryRepository = lotteryRepository

    /**
     * Null until loadResultPage first runs.
     */
    private val _resultPageFlow = MutableStateFlow<RepoApiResult<GetLotteryResultByPageOutput>?>(null)

    /** The page of draw results loadResultPage asked for. */
    val resultPageFlow: StateFlow<RepoApiResult<GetLotteryResultByPageOutput>?> = _resultPageFlow.asStateFlow()

    /**
     * A page of a game's draw results between two days ("yyyy-MM-dd"); without days, the latest
     * ones. Comes out of resultPageFlow as a RepoApiResult.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadResultPage(gameId: String, startDate: String, endDate: String, page: Int = 1) {
        // Page 1 with an empty start date comes from LotteryResultPageFetchFlow, ignoring endDate;
        // every other request goes straight to the repository with RESULT_PAGE_SIZE (50). Example:
        // loadResultPage(id, "", "", 2) asks the repository for page 2.
        val upstream = if (startDate.isEmpty() && page == 1) LotteryResultPageFetchFlow(this, gameId)()
        else flow {
            emit(lotteryRepository.getLotteryResultByPage(GetLotteryResultByPageRequest(gameId, page, RESULT_PAGE_SIZE, startDate, endDate)))
        }
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            // Loading replaces the previous result at once; with two overlapping calls, whichever
            // writes last stays.
            _resultPageFlow.value = RepoApiResult.Loading
            try {
                LotteryResultPageFlow(upstream, this@LotteryViewModel).collect {
                    // Only the RepoApiResult class is checked at runtime; its type argument is
                    // not.
                    _resultPageFlow.value = it as RepoApiResult<GetLotteryResultByPageOutput>
                }
            } catch (e: Exception) {
                // Any exception thrown while collecting ends as an Error built by toErrorOutput.
                _resultPageFlow.value = RepoApiResult.Error(e.toErrorOutput())
            }
        }
    }

    fun getLastLotteryData(): LastLotteryOutputData? = lastDrawData

    fun getIconCache(): MutableMap<Int, Drawable> = iconCache

    fun isRefreshing(): Boolean = isRefreshing

    fun setRefreshing(value: Boolean) {
        isRefreshing = value
    }

    /**
     * The body of last10Lottery goes through collectApiResult into refreshTrigger, and the init
     * collector turns it into historyStateFlow.
     */
    fun loadLast10Lottery() {
        refreshTrigger.collectApiResult {
            val gameId = GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.gameId.toString()
            lotteryRepository.last10Lottery(gameId).body()
        }
    }

    private fun getLastLottery() {
        // An empty id returns before any request; otherwise the response body goes to
        // handleLastResult on success or handleLast on error through next.
        val lastGameCode = GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.gameId?.toString() ?: ""
        if (lastGameCode.isEmpty()) return
        flow { emit(lotteryRepository.lastLottery(lastGameCode)) }
            .flowOn(Dispatchers.IO)
            .map { it.body() }
            .flowOn(Dispatchers.IO)
            .next(
                error = { handleLast(it) },
                success = { handleLastResult(lastGameCode, it) }
            )
    }

    /** The game's jackpot pool now (GET gameJackpot/currentMoney), as [JackpotState.Loaded]; a game without one changes nothing. */
    private fun loadCurrentJackpot(gameId: Long?, turnNum: String?) {
        // Without a game id no request is made; a missing platformId is sent as 0.
        gameId ?: return
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            val output = ServiceCreator.create(GameJackpotService::class.java)
                .getCurrentJackpotMoney(gameId, UserDataManager.getLoginData().platformId ?: 0L, turnNum)
            val data = output.t
            // A failed response or a null jackpot leaves jackpotFlow as handleLastResult set it.
            if (output.isSuccess && data?.jackpot != null) _jackpotFlow.value = JackpotState.Loaded(data)
        }
    }

    private fun handleLast(it: ErrorOutput) {
        // The error itself is dropped; recalculating the countdown can schedule another
        // getGameTime through the open-time check.
        viewModelScope.launch(Dispatchers.IO + IoDispatcher) { updateCountdown() }
    }

    /**
     * Publishes one loaded last draw to lastLotteryFlow, lotteryFlow and jackpotFlow, starts the
     * jackpot pool load, and reloads if the game time already knows a newer turn.
     */
    private fun handleLastResult(
        code: String,
        lastLotteryOutput: LastLotteryOutput?
    ) {
        val current = _lastLotteryFlow.value
        if (current != null) {
            // When the held item's turn equals the loaded one, the else branch only sets turnNum
            // on the held instance. The flow value is not replaced,
            // so nothing new is emitted; collectors see the change only on their next read.
            if (current.turnNum != lastLotteryOutput?.t?.turnNum) {
                _lastLotteryFlow.value = lastLotteryOutput?.t
            } else {
                // Same draw: only the turn number is refreshed
                _lastLotteryFlow.value?.turnNum = lastLotteryOutput?.t?.turnNum
            }
        } else {
            // Reached only after something has set the flow to null; the loaded item is then
            // published as it is.
            _lastLotteryFlow.value = lastLotteryOutput?.t
        }

        // Set even when the body is null, which clears lastDrawData, and appendLastLottery then
        // adds nothing.
        lastDrawData = lastLotteryOutput?.t

        val turnNum = lastLotteryOutput?.t?.turnNum ?: ""
        // A missing or 0 jackpotWinner hides the jackpot icon; any other value, such as 2, shows
        // it.
        val jackpotWinner = lastLotteryOutput?.t?.jackpotWinner ?: 0
        val showJackpotIcon = jackpotWinner != 0

        // "1,5,9" becomes ["1", "5", "9"]; a missing openNum gives an empty list, while an empty
        // string gives a list holding one empty string.
        val lotteryNumbers = lastLotteryOutput?.t?.openNum?.split(",") ?: emptyList()

        // Only a game that isTimed reports for the numeric code carries its openTime; for every
        // other game, and for a code that is not a number, it is 0.
        val openTime = if (isTimed(code.toLongOrNull()) && lastLotteryOutput != null) {
            lastLotteryOutput.t?.openTime ?: 0L
        } else 0L

        _lotteryFlow.value = LotteryState.Lottery(
            turn = turnNum,
            showJackpotIcon = showJackpotIcon,
            lotteryNumbers = lotteryNumbers,
            openTime = openTime
        )

        val jackpot = lastLotteryOutput?.t?.jackpotWinnerVOs
        // Without jackpotWinnerVOs the state goes back to Idle, dropping any earlier Success or
        // Loaded for the previous draw.
        if (jackpot == null) {
            _jackpotFlow.value = JackpotState.Idle
        } else {
            val turnNum = lastLotteryOutput?.t?.turnNum ?: ""
            _jackpotFlow.value = JackpotState.Success(turnNum = turnNum, lotteryData = jackpot)
        }
        // A code that does not parse as a Long passes null, and no pool request is made.
        loadCurrentJackpot(code.toLongOrNull(), lastLotteryOutput?.t?.turnNum)

        // The game time already points to a newer draw than the one loaded: fetch again
        if (gameTimeOutput?.t?.lastTurnNum != lastLotteryOutput?.t?.turnNum && !gameTimeOutput?.t?.lastTurnNum.isNullOrEmpty()) {
            // Each result runs this check again, so loading repeats until the loaded turn matches
            // lastTurnNum or the game time carries no lastTurnNum.
            viewModelScope.launch(Dispatchers.IO + IoDispatcher) { getLastLottery() }
        }
    }

    /**
     * Loads lotteryResultByPage for the game and publishes its newest row; the cost and winnable
     * amounts only travel inside BetResult.Success.
     */
    fun placeBet(
        gameId: String,
        totalCost: String,
        totalWinnableMoney: String,
        isTimeCondition: Boolean = false
    ) {
        flow { emit(lotteryRepository.lotteryResultByPage(gameId)) }
            .flowOn(Dispatchers.IO)
            .map { it.body() }
            .flowOn(Dispatchers.IO)
            .next(
                loading = { _historyStateFlow.value = HistoryState.Loading },
                error = {
                    _lotteryFlow.value = LotteryState.Error
                    _historyStateFlow.value = HistoryState.Error
                },
                success = { output ->
                    if (output != null) {
                        val rows = output.rows
                        // A present but empty rows list throws here, while a null rows list falls
                        // through with data set to null.
                        if (rows != null && rows.isEmpty()) {
                            throw Exception("No lottery data.")
                        }
                    }
                    val data = output?.rows?.get(0)
                    val openNum = data?.openNum
                    // Numbers are either comma separated or one digit per character
                    val lotteryNumbers = if (openNum != null && openNum.contains(",")) {
                        // "1,2,3" splits into three strings; "123" becomes ["1", "2", "3"], one
                        // per character; a null openNum gives an empty list.
                        openNum.split(",")
                    } else {
                        openNum?.toCharArray()?.map { it.toString() }?.toTypedArray()?.toList() ?: emptyList()
                    }
                    if (!isTimeCondition) {
                        // With isTimeCondition true, resultFlow keeps its previous value and only
                        // the draw and history states change.
                        _resultFlow.value = BetResult.Success(
                            lotteryData = data,
                            totalCost = totalCost,
                            totalWinnableMoney = totalWinnableMoney
                        )
                    }
                    _lotteryFlow.value = LotteryState.Lottery(
                        turn = data?.turnNum ?: "",
                        showJackpotIcon = (data?.jackpotWinner ?: 0) != 0,
                        lotteryNumbers = lotteryNumbers,
                        openTime = 0L
                    )
                    _historyStateFlow.value = HistoryState.Success(output?.rows ?: emptyList())
                }
            )
    }

    fun getGameTime() {
        // On success the game time is stored before updateCountdown reads it, and getLastLottery
        // runs afterwards so its turn check sees the new lastTurnNum.
        val lastGameCode = GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.gameId.toString()
        if (lastGameCode.isEmpty()) return
        flow { emit(gameTimeRepository.gameTime(lastGameCode)) }
            .flowOn(Dispatchers.IO)
            .map { it.body() }
            .flowOn(Dispatchers.IO)
            .next(
                error = { error ->
                    if (error.code == 401) {
                        val event = ErrorMsgEvent()
                        event.error = error
                        EventBus.getDefault().post(event)
                    }
                    retryRefresh()
                },
                success = { output ->
                    gameTimeOutput = output
                    updateCountdown()
                    _refreshFlow.value = RefreshState.Loaded(output?.t?.turnNum ?: "")
                    getLastLottery()
                }
            )
    }

    /**
     * At most one retry waits at a time. Example: updateCountdown failing every second during the
     * 3000 ms wait adds no further retries, since loadJob stays active until getGameTime is
     * called.
     */
    private fun retryRefresh() {
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            delay(3000L)
            getGameTime()
        }
    }

    /**
     * Turns a play title into the result positions it uses and sends them on trendFlow. Example:
     * with size 2 and dice 6, an unlisted title gives [4, 5], "DI" gives [5], "DU" gives [4] and
     * "DDDB" gives [0, 1].
     */
    fun loadHistory(gameTitle: String, size: Int = 2, dice: Int = 6) {
        viewModelScope.launch(IoDispatcher) {
            val h: List<Int> = when (gameTitle) {
                "DI" -> listOf(dice - 1)
                "DU" -> listOf(dice - 2)
                "3CD", "DDU", "DG7", "DGN", "STG", "3CGN", "DDGN", "1DR4P", "2DY4P" -> emptyList()
                "DDDB", "L2SD" -> (0 until size).toList()
                "vnmg_ym", "vnmg_quick_number_selection" -> (0..6).toList()
                "vnmg_b1" -> listOf(0)
                "vnmg_b2" -> listOf(1)
                "vnmg_b3" -> listOf(2)
                "vnmg_b4" -> listOf(3)
                "vnmg_b5" -> listOf(4)
                "vnmg_b6" -> listOf(5)
                else -> (dice - size until dice).toList()
            }
            _trendFlow.emit(h)
        }
    }

    /**
     * Each emit runs in its own coroutine, so the caller never suspends; with no replay, an entity
     * sent while nobody collects is lost.
     */
    fun emitBetResult(entity: GameVietnamBetResultEntity) {
        viewModelScope.launch(IoDispatcher) { _betResultFlow.emit(entity) }
    }

    fun emitEvent(event: GameEvent) {
        viewModelScope.launch(IoDispatcher) { _eventFlow.emit(event) }
    }

    /**
     * SetCoverTopHeight is a data class, so a triple equal to the current one is not emitted
     * again.
     */
    fun emitHeight(top: Int, top2: Int, top3: Int) {
        viewModelScope.launch(Dispatchers.Default) { _heightFlow.emit(SetCoverTopHeight(top, top2, top3)) }
    }

    /**
     * The flag goes to controlFlow; jackpotFlow is not touched.
     */
    fun emitJackpot(data: Boolean) {
        viewModelScope.launch(IoDispatcher) { _controlFlow.emit(data) }
    }

    fun startPolling() {
        val lastGamesData = GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())
        // Starts only when no loop is held and the last game's id, as a string, is not blank by
        // isBlankValue; repeatEvery then receives updateCountdown with 1000 ms.
        if (refreshJob == null && !isBlankValue(lastGamesData?.gameId.toString())) {
            refreshJob?.cancel()
            refreshJob = viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
                repeatEvery(1000L) { updateCountdown() }
            }
        }
    }

    fun startTimer() {
        val lastGamesData = GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())
        // A game whose ban is 1 stops the draw loop and its job instead of starting one.
        if (lastGamesData?.ban == 1) {
            cancelJobs()
            return
        }
        // Any earlier loop is cancelled before the new one is stored, so only one five-second loop
        // is held.
        resultJob?.cancel()
        resultJob = viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
            repeatEvery(5000L) {
                // The job from the previous tick is cancelled before a new getLastLottery launch
                // is stored.
                timerJob?.cancel()
                timerJob = viewModelScope.launch(Dispatchers.IO + IoDispatcher) { getLastLottery() }
            }
        }
    }

    /**
     * Clearing gameTimeOutput as well makes the next updateCountdown publish Idle and reload the
     * game time.
     */
    fun cancelRefresh() {
        refreshJob?.cancel()
        refreshJob = null
        gameTimeOutput = null
    }

    /**
     * Stops only the startTimer loop and its last tick; the countdown loop and a pending retry
     * keep running.
     */
    fun cancelJobs() {
        resultJob?.let {
            it.cancel()
        }
        resultJob = null
        timerJob?.let {
            it.cancel()
        }
        timerJob = null
    }

    private fun updateHistory(data: List<LastLotteryOutputData>) {
        viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
            // "wingo" counts whole numbers, "ydh" counts per position; any other category
            // publishes no statistics.
            val cateCode = GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.cateCode
            when (cateCode) {
                "wingo" -> computeStats(data)
                "ydh" -> computeTrends(data)
            }
        }
    }

    /**
     * With history already held, only lastDrawData is prepended. Otherwise lastLotteryByPage is
     * asked with old (100 by default); on error the code falls back to prepending lastDrawData to
     * the empty list. whether decides whether statistics are recalculated.
     */
    fun refreshHistory(
        old: Int = 100,
        whether: Boolean = true
    ) {
        viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
            if (_historyFlow.value.isNotEmpty()) {
                appendLastLottery(whether)
                return@launch
            }
            flow { emit(lotteryRepository.lastLotteryByPage(old)) }
                .flowOn(Dispatchers.IO)
                .map { it.body() }
                .flowOn(Dispatchers.IO)
                .next(
                    error = { output ->
                        AppLogger.log(output.toString())
                        viewModelScope.launch(Dispatchers.IO + IoDispatcher) { appendLastLottery(whether) }
                    },
                    success = { output ->
                        viewModelScope.launch(Dispatchers.IO + IoDispatcher) {
                            val rows = output?.rows ?: emptyList()
                            // The loaded rows replace the history before statistics are computed
                            // from the same list.
                            _historyFlow.emit(rows)
                            if (whether) {
                                updateHistory(rows)
                            }
                        }
                    }
                )
        }
    }

    /**
     * Example: history [t9, t8] with lastDrawData t10 gives [t10, t9, t8]. There is no check for
     * the same draw at index 0, so two calls for one draw list it twice.
     */
    fun appendLastLottery(whether: Boolean) {
        viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
            // Works on a copy so the flow receives a new list instance. The newest draw goes to
            // index 0. Nothing changes when lastDrawData is null.
            val entity: MutableList<LastLotteryOutputData> = _historyFlow.value.toMutableList()
            val data = lastDrawData ?: return@launch
            entity.add(0, data)
            // The recent results receive the same list instance that historyFlow emits below; it
            // is not changed afterwards.
            launch(Dispatchers.Default + IoDispatcher) { updateRecentResults(entity) }
            if (whether) {
                updateHistory(entity)
            }
            _historyFlow.emit(entity)
        }
    }

    /**
     * Counts each draw's openNum as one whole number. Example: 25 draws publish the counts of the
     * first 20 at index 19, then, at the last index, all 25 to both the 50 and the 100 windows.
     */
    private suspend fun computeStats(list: List<LastLotteryOutputData>) {
        val stats = linkedMapOf<Int, Int>()
        for (i in 0..9) { stats[i] = 0 }
        for ((index, item) in list.withIndex()) {
            // Only the first 100 draws, the newest, are counted.
            if (index >= 100) return
            // A draw whose openNum is not an integer ends the count there; windows not yet reached
            // get nothing.
            val num: Int = item.openNum?.toIntOrNull() ?: return
            // Keys 0 to 9 start at zero so every digit appears; any other value gets its own key.
            stats[num] = stats.getOrDefault(num, 0) + 1
            when (index + 1) {
                20 -> emitStats(_numberStats20, stats)
                50 -> emitStats(_numberStats50, stats)
                100 -> emitStats(_numberStats100, stats)
            }
            // Fewer draws than a window size: publish what there is for the remaining windows
            if (index == list.lastIndex) {
                if (list.size < 20) {
                    emitStats(_numberStats20, stats)
                    emitStats(_numberStats50, stats)
                    emitStats(_numberStats100, stats)
                } else if (list.size < 50) {
                    emitStats(_numberStats50, stats)
                    emitStats(_numberStats100, stats)
                } else if (list.size < 100) {
                    emitStats(_numberStats100, stats)
                }
            }
        }
    }

    /**
     * Counts each comma-separated value by its position in the draw. Example: "2,2,5" adds one to
     * value 2 at positions 0 and 1 and one to value 5 at position 2. Windows are published as in
     * computeStats.
     */
    private suspend fun computeTrends(list: List<LastLotteryOutputData>) {
        val trendStats = linkedMapOf<Int, MutableMap<Int, Int>>()
        for (i in 0..5) {
            val rowMap = linkedMapOf<Int, Int>()
            for (num in 1..6) { rowMap[num] = 0 }
            trendStats[i] = rowMap
        }

        for ((index, item) in list.withIndex()) {
            if (index >= 100) return
            val numbers = item.openNum?.trim()?.split(",")
            if (numbers != null) {
                for ((i, numStr) in numbers.withIndex()) {
                    // A value that is not an integer ends the whole count, including windows not
                    // yet reached.
                    val num = numStr.toIntOrNull() ?: return
                    // Positions 0 to 5 have rows; from position 6 on, getOrDefault returns a fresh
                    // map that is never stored, so those counts are dropped.
                    val rowMap = trendStats.getOrDefault(i, linkedMapOf())
                    rowMap[num] = rowMap.getOrDefault(num, 0) + 1
                }
            }
            when (index + 1) {
                20 -> emitTrendStats(_positionStats20, trendStats)
                50 -> emitTrendStats(_positionStats50, trendStats)
                100 -> emitTrendStats(_positionStats100, trendStats)
            }
            if (index == list.lastIndex) {
                if (list.size < 20) {
                    emitTrendStats(_positionStats20, trendStats)
                    emitTrendStats(_positionStats50, trendStats)
                    emitTrendStats(_positionStats100, trendStats)
                } else if (list.size < 50) {
                    emitTrendStats(_positionStats50, trendStats)
                    emitTrendStats(_positionStats100, trendStats)
                } else if (list.size < 100) {
                    emitTrendStats(_positionStats100, trendStats)
                }
            }
        }
    }

    // Publishes a snapshot once no refresh is in progress
    private fun emitStats(flow: MutableStateFlow<Map<Int, Int>>, map: Map<Int, Int>) {
        // The copy is taken now because the caller keeps adding to the same map; without it, later
        // draws would show up in an earlier window's snapshot.
        val copyMap = map.toMap()
        viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
            // Waits in 200 ms steps for as long as isRefreshing stays true.
            while (isRefreshing) { delay(200L) }
            flow.emit(copyMap)
        }
    }

    private fun emitTrendStats(flow: MutableStateFlow<Map<Int, Map<Int, Int>>>, map: Map<Int, Map<Int, Int>>) {
        // Copying each row as well gives a two-level snapshot, for the same reason as in
        // emitStats.
        val cloned = map.mapValues { it.value.toMap() }
        viewModelScope.launch(Dispatchers.Default + IoDispatcher) {
            while (isRefreshing) { delay(200L) }
            flow.emit(cloned)
        }
    }

    private suspend fun updateRecentResults(list: List<LastLotteryOutputData>) {
        coroutineScope {
            // Sets the value directly; coroutineScope only makes the caller wait until it is done.
            _recentResultsFlow.value = list
        }
    }

    companion object {
        /**
         * Page size for loadResultPage when it asks the repository directly.
         */
        private const val RESULT_PAGE_SIZE = 50
        /**
         * Page size for the recent draws loaded by refreshNow.
         */
        private const val RECENT_PAGE_SIZE = 30
    }

    /**
     * Success holds the last draw's jackpot winners; Loaded holds the current pool from
     * loadCurrentJackpot.
     */
    sealed class JackpotState {
        object Idle : JackpotState()
        data class Success(
            val turnNum: String,
            val lotteryData: List<JackpotWinnerVOs>
        ) : JackpotState()
        /** The game's jackpot pool now. */
        data class Loaded(val value: CurrentJackpotData) : JackpotState()
    }

    /**
     * The three heights emitHeight receives, in the order top, top2, top3.
     */
    data class SetCoverTopHeight(val toolbarHeight: Int, val topInfoHeight: Int, val lastLotteryHeight: Int)

    sealed class EmptyState {
        object Idle : EmptyState()
    }

    /**
     * Success is set by placeBet unless isTimeCondition is true.
     */
    sealed class BetResult {
        object Idle : BetResult()
        data class Success(
            val lotteryData: LastLotteryOutputData?,
            val totalCost: String,
            val totalWinnableMoney: String
        ) : BetResult()
    }

    sealed class HistoryState {
        object Idle : HistoryState()
        object Error : HistoryState()
        object Loading : HistoryState()
        data class Success(val lotteryData: List<LastLotteryOutputData>) : HistoryState()
        /** The recent draws in pages of ten. */
        data class Page(val pages: List<List<LastLotteryOutputData>>) : HistoryState()
        /** The first of the players' bets of the current turn. */
        data class Loaded(val bets: List<SolriNiaUserData>) : HistoryState()
    }

    /**
     * Lottery carries the numbers as strings in draw order; openTime is 0 where the game is not
     * timed and whenever placeBet sets the state.
     */
    sealed class LotteryState {
        object Idle : LotteryState()
        object Error : LotteryState()
        data class Lottery(
            val turn: String,
            val showJackpotIcon: Boolean,
            val lotteryNumbers: List<String>,
            val openTime: Long
        ) : LotteryState()
    }

    /**
     * Running's timeParts are the pieces of TimeUtil.format's output between colons.
     */
    sealed class CountdownState {
        object Idle : CountdownState()
        object Ended : CountdownState()
        data class Running(val timeParts: List<String>) : CountdownState()
    }

    sealed class RefreshState {
        object Idle : RefreshState()
        class Loaded(val turnNum: String) : RefreshState()
    }

    sealed class RefreshTimeState {
        object Idle : RefreshTimeState()
    }
}
