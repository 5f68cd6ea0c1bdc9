/*
 * Drives a lottery game screen by fetching the current turn's draw time and the last draw result
 * for the game chosen through GameConfigManager.lastGameCode, and publishing them through
 * read-only state flows. Both fetches turn an HTTP response into RepoApiResult Success or Error
 * and pass it to next along with error and success callbacks. A private replay-one snapshot of
 * game time is the reference for comparing lottery turn numbers. The first successful getGameTime
 * seeds it, and the lottery callbacks refill it from gameTimeFlow. Reading the empty snapshot
 * suspends, so a lottery success waits until getGameTime succeeds or a lottery error refills it.
 */
package app.account

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.appearance.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.GameVietnamBetResultEntity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.VietnamGameManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.ErrorMsgEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.repository.GameTimeRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.LotteryRepository
import org.sytavik.wbpalmstar.uex11818.base.network.result.game_time.GameTimeOutput
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutput
import fx.IoDispatcher
import util.JsonParser

class GameFunnyViewModel(
    private val gameTimeRepository: GameTimeRepository,
    private val lotteryRepository: LotteryRepository
) : BaseViewModel() {
    /**
     * Resolved on first access from whatever lastGameCode holds at that moment, then fixed for the
     * rest of the ViewModel's life.
     */
    private val mGameData by lazy {
        GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)
    }
    private val mGameId by lazy {
        // Null when no game data matches the code, and in that case getGameTime returns without
        // fetching.
        mGameData?.gameId
    }

    /**
     * Game-time snapshot for turn comparisons. With replay 1 and DROP_OLDEST, tryEmit never fails
     * and always replaces the held value. first() returns that value at once, or suspends while
     * nothing has been emitted yet.
     */
    private val _refreshGameTimeFlow: MutableSharedFlow<GameTimeOutput?> =
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Each refresh stores a new Any() instance, which never equals the previous one, so collectors
     * see every signal.
     */
    private val refresh: MutableStateFlow<Any?> = MutableStateFlow(null)
    val refreshFlow: StateFlow<Any?> = refresh.asStateFlow()

    private val _lotteryResultsFlow: MutableStateFlow<LastLotteryOutput?> = MutableStateFlow(null)
    val lotteryResultsFlow: StateFlow<LastLotteryOutput?> = _lotteryResultsFlow.asStateFlow()

    private val _errorFlow: MutableStateFlow<ErrorOutput?> = MutableStateFlow(null)
    val errorFlow: StateFlow<ErrorOutput?> = _errorFlow.asStateFlow()

    private val _gameTimeFlow: MutableStateFlow<GameTimeOutput?> = MutableStateFlow(null)
    val gameTimeFlow: StateFlow<GameTimeOutput?> = _gameTimeFlow.asStateFlow()

    private val _lotteryFlow: MutableStateFlow<LastLotteryOutput?> = MutableStateFlow(null)
    val lotteryFlow: StateFlow<LastLotteryOutput?> = _lotteryFlow.asStateFlow()

    private val _winGameFlow: MutableStateFlow<GameVietnamBetResultEntity?> = MutableStateFlow(null)
    val winGameFlow: StateFlow<GameVietnamBetResultEntity?> = _winGameFlow.asStateFlow()

    /**
     * Exposed as a SharedFlow but still a StateFlow, so the latest error replays to new collectors
     * and an equal error emitted twice in a row is dropped.
     */
    private val errorMsgForLogFlow = MutableStateFlow<ErrorOutput?>(null)
    val errorMsgForLogFlow1: SharedFlow<ErrorOutput?> = errorMsgForLogFlow.asSharedFlow()

    // region 開獎結果
    fun getLastLotteryProcess3(
        isInitInvoke: Boolean
    ) {
        val flow = flow {
            val gameId = mGameId.toString()
            val response = lotteryRepository.lastLottery(gameId)
            emit(response)
        }.flowOn(Dispatchers.IO).map { response ->
            if (response.isSuccessful) {
                val data = response.body()
                if (data != null && data.isSuccess()) {
                    RepoApiResult.Success(data)
                } else {
                    RepoApiResult.Error(response.toErrorOutput(), data)
                }
            } else {
                // The error body is read once into a string and parsed twice. As ErrorOutput it
                // falls back to an empty ErrorOutput() when absent, blank or parsed to null. As
                // LastLotteryOutput it may stay null.
                val errorBody = response.errorBody()?.string()
                val error = errorBody?.let {
                    if (it.isBlank()) null else JsonParser.fromJson(it, AppConfig.gson(), ErrorOutput::class.java)
                } ?: ErrorOutput()
                val data = errorBody?.let {
                    if (it.isBlank()) null else JsonParser.fromJson(it, AppConfig.gson(), LastLotteryOutput::class.java)
                }
                RepoApiResult.Error(error, data)
            }
        }
        // Each callback passed to next launches its own coroutine on IoDispatcher.
        next(
            flow = flow.flowOn(Dispatchers.IO),
            onError = { error ->
                viewModelScope.launch(IoDispatcher) {
                    // On failure the snapshot is refilled with gameTimeFlow's current value, which
                    // may be null, so that suspended snapshot reads can proceed.
                    _refreshGameTimeFlow.tryEmit(_gameTimeFlow.first())
                    errorMsgForLogFlow.tryEmit(error)
                }
            },
            onSuccess = { output ->
                viewModelScope.launch(IoDispatcher) {
                    if (output == null || !output.isSuccess()) return@launch
                    val turnNum = output.t?.turnNum
                    // With a snapshot turn of "120" and a lottery turn of "121", the result is
                    // true and lotteryResultsFlow is updated. If both are "121", it stays
                    // unchanged.
                    if (checkLotteryTurnChanged(currentTurn = turnNum)) {
                        _lotteryResultsFlow.tryEmit(output)
                    }
                    // Later calls only look for a winning result. The initial call instead
                    // publishes to lotteryFlow and then either requests a refresh or refills the
                    // snapshot.
                    if (!isInitInvoke) {
                        processLotteryResult(output)
                    } else {
                        _lotteryFlow.tryEmit(output)
                        val gameTimeTurnNum = _gameTimeFlow.first()?.t?.turnNum
                        // Null either because no game time has been stored yet or because the
                        // stored one carries no turn.
                        if (gameTimeTurnNum == null) {
                            // 沒有遊戲時間
                            refresh.tryEmit(Any())
                        } else {
                            _refreshGameTimeFlow.tryEmit(_gameTimeFlow.first())
                        }
                    }
                }
            }
        )
    }

    // endregion 開獎結果

    // region 遊戲開獎時間
    fun getGameTime() {
        // Without a game id nothing is requested and no flow changes.
        if (mGameId == null) return
        val gameTimeFlow = flow {
            emit(gameTimeRepository.gameTime(mGameId.toString()))
        }.flowOn(Dispatchers.IO).map { response ->
            if (response.isSuccessful) {
                val data = response.body()
                if (data != null && data.isSuccess()) {
                    RepoApiResult.Success(data)
                } else {
                    RepoApiResult.Error(response.toErrorOutput(), data)
                }
            } else {
                val errorBody = response.errorBody()?.string()
                val error = errorBody?.let {
                    if (it.isBlank()) null else JsonParser.fromJson(it, AppConfig.gson(), ErrorOutput::class.java)
                } ?: ErrorOutput()
                val data = errorBody?.let {
                    if (it.isBlank()) null else JsonParser.fromJson(it, AppConfig.gson(), GameTimeOutput::class.java)
                }
                RepoApiResult.Error(error, data)
            }
        }
        next(
            flow = gameTimeFlow.flowOn(Dispatchers.IO),
            onError = { error ->
                viewModelScope.launch(IoDispatcher) {
                    Log.e(TAG, "獲取 當期遊戲開獎時間訊息 失敗！！！")
                    try {
                        // A 502 always reaches errorFlow. Otherwise code -1 reaches errorFlow,
                        // even when the status is 401. A 401 with any other code is posted to
                        // EventBus as ErrorMsgEvent. All remaining errors are only logged.
                        when (error.statusCode) {
                            502 -> {
                                _errorFlow.tryEmit(error)
                            }

                            else -> {
                                when {
                                    error.code == -1 -> {
                                        _errorFlow.tryEmit(error)
                                    }

                                    error.statusCode == 401 -> EventBus.getDefault()
                                        .post(ErrorMsgEvent().apply { this.error = error })
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "onError: e: " + e.message)
                        e.printStackTrace()
                    }
                }
            },
            onSuccess = { output ->
                viewModelScope.launch(IoDispatcher) {
                    // The turn is passed on even when it is null.
                    VietnamGameManager.setTurnNumber(currentTurnNum = output?.t?.turnNum)
                    // Only the first game time, which may be null, seeds the snapshot. Later ones
                    // update only gameTimeFlow, so the snapshot advances only when the lottery
                    // callbacks re-emit it.
                    if (_refreshGameTimeFlow.replayCache.isEmpty()) {
                        _refreshGameTimeFlow.tryEmit(output)
                    }
                    _gameTimeFlow.tryEmit(output)
                }
            }
        )
    }
    // endregion 遊戲開獎時間

    // region 中獎獎項
    private suspend fun processLotteryResult(
        output: LastLotteryOutput
    ) {
        // A result from a different turn than the snapshot is ignored, even if it holds winning
        // plays.
        if (isSameTurnAsGameTime(output)) {
            if (!output.t?.winPlays.isNullOrEmpty()) {
                val betResultEntity = GameVietnamBetResultEntity(
                    gameTitle = mGameData?.name,
                    gameResult = output.t
                )
                // The win entity pairs the game's name with the draw result. The snapshot then
                // moves to the latest game time for the next comparison.
                _winGameFlow.tryEmit(betResultEntity)
                _refreshGameTimeFlow.tryEmit(_gameTimeFlow.first())
            }
        }
    }
    // endregion 中獎獎項

    // 遊戲時間無期號，或與開獎期號相同時為 true
    private suspend fun isSameTurnAsGameTime(output: LastLotteryOutput): Boolean {
        // A null snapshot gives no game-time turn. Callers reach here only through processLotteryResult,
        // which runs only when isInitInvoke is false.
        val gameTimeOutput = _refreshGameTimeFlow.first()
        val gameTimeTurn = gameTimeOutput?.t?.turnNum?.toString()
        val lotteryTurn = output.t?.turnNum?.toString()
        // With a snapshot turn of "88", a lottery turn of "88" returns true and "89" returns
        // false. A snapshot without a turn returns true for any lottery turn.
        return if (gameTimeTurn != null && gameTimeTurn != lotteryTurn) false else true
    }

    // region 比對當期期號是否變更
    private suspend fun checkLotteryTurnChanged(currentTurn: String?): Boolean {
        return try {
            // A null snapshot makes this cast throw. The catch below then reports the turn as
            // changed.
            val gameTimeOutput = _refreshGameTimeFlow.first() as GameTimeOutput
            val newTurn = gameTimeOutput.t?.turnNum.orEmpty()
            // Missing turns count as empty strings, so a null on both sides compares equal and
            // returns false.
            if (newTurn == currentTurn.orEmpty()) false else {
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }
    // endregion 比對當期期號是否變更

    companion object {
        private const val TAG = "GameFunnyProcessVM"
    }
}
