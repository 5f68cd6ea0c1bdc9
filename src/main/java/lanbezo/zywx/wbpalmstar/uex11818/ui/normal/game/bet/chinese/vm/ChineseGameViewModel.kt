/*
 * A view model for a betting screen that fetches the current game's draw time, the previous draw's
 * details and an analysis result, and hands them to the UI as LiveData events or a shared flow.
 * The network methods each launch a coroutine passed to setJob, check connectivity, await an async
 * request, and send failures to doOnException or to an error LiveData. A successful getLastLottery
 * starts getAnalysisResult, which stores its output in VietnamGameManager and the analysis
 * repository. mixAnalysisResult later reads that stored value to rebuild VietnamGameManager's
 * shared list. Bet results and the bet lock are handled by ChineseGameRepository.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.chinese.vm

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import event.Event
import org.greenrobot.eventbus.EventBus
import odds.OddsAndQuotaData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkUtils
import api.ApiManager
import lanbezo.zywx.wbpalmstar.uex11818.data.local.entity.GameVietnamBetResultEntity
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import lanbezo.zywx.wbpalmstar.uex11818.data.manager.VietnamGameManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import lanbezo.zywx.wbpalmstar.uex11818.data.repository.AnalysisResultRepository
import lanbezo.zywx.wbpalmstar.uex11818.data.repository.OddsAndQuotaRepository
import lanbezo.zywx.wbpalmstar.uex11818.data.repository.UserDataRepository
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.ErrorMsgEvent
import lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.GameTimeRefreshEvent
import lanbezo.zywx.wbpalmstar.uex11818.network.result.analysis.AnalysisResultOutput
import lanbezo.zywx.wbpalmstar.uex11818.network.result.game_time.GameTimeOutput
import lanbezo.zywx.wbpalmstar.uex11818.network.result.last_lottery.LastLotteryOutput
import app.account.BaseViewModel
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.chinese.repository.ChineseGameRepository
import app.appearance.AppConfig as ActivityProvider
import provider.ContextProvider
import yj.DispatcherProvider
import util.JsonUtils

/**
 * The repositories come in through the constructor, but the game itself is looked up from
 * GameConfigManager the first time it is needed.
 */
class ChineseGameViewModel(
    private val userDataRepository: UserDataRepository,
    private val chineseGameRepository: ChineseGameRepository,
    private val oddsAndQuotaRepository: OddsAndQuotaRepository,
    private val analysisResultRepository: AnalysisResultRepository,
) : BaseViewModel() {

    companion object {
        private const val TAG = "ChineseGameViewModel"
    }

    // 當前game模型
    private val mGameData by lazy {
        // lazy runs this lookup once, on first access, so the game stays fixed for this view model
        // even if lastGameCode changes afterwards.
        GameConfigManager.getGameDataByCode(GameConfigManager.lastGameCode)
    }

    // 當前選中的遊戲id
    private val mGameId: Long? by lazy {
        // Null when no game matched the code; it is turned into a string for the game-time and
        // last-lottery requests.
        mGameData?.gameId
    }

    /********** 獲取 遊戲開獎時間資訊 相關Live Data 設定 Start **********/
    // 遊戲開獎時間資訊
    private val mGameTimeOutput = MutableLiveData<Event>()

    // 遊戲開獎時間資訊獲取異常Live Data
    private val mGameTimeOutputError = MutableLiveData<Event>()
    /********** 獲取 遊戲開獎時間資訊 相關Live Data 設定 End **********/

    /********** 更新遊戲賠率和額度相關設定 Start **********/
    // 更新遊戲賠率和額度取得結果
    private val mOddsAndQuotaDataRepoResult = MutableSharedFlow<OddsAndQuotaData>()
    /**
     * The flow is created with no replay, so a collector only receives results emitted after it
     * starts collecting.
     */
    val oddsAndQuotaDataRepoResult: SharedFlow<OddsAndQuotaData> = mOddsAndQuotaDataRepoResult.asSharedFlow()

    /********** 更新遊戲賠率和額度相關設定 End **********/


    /********** 獲取 上局開獎詳情 相關Live Data 設定 Start **********/
    // 上局開獎詳情通知
    private val mLastLotteryOutput: MutableLiveData<Event> = MutableLiveData<Event>()

    // 上局開獎詳情異常Live Data
    private val mLastLotteryOutputError = MutableLiveData<Event>()
    /********** 獲取 上局開獎詳情 相關Live Data 設定 End **********/

    /********** 取得上局開獎結果 相關設定 Start **********/

    private fun onAnalysisResultError(error: ErrorOutput) {
        // Only logs the error; unlike game-time errors, nothing is posted to observers.
        Log.e(TAG, "getAnalysisResult error = ${error.msg}")
    }

    fun getAnalysisResult() {
        setJob(
            CoroutineScope(Dispatchers.IO).launch(DispatcherProvider.get()) {
                val context = ContextProvider.getAppContext()
                val result = try {
                    // When offline, DoNoConnectException is thrown so that the same catch block as
                    // for request failures handles it, and result becomes null.
                    if (NetworkUtils.isConnected()) {
                        val deferred = CoroutineScope(Dispatchers.IO).async {
                            val output = analysisResultRepository.getAnalysisResult()
                            // The response data is read in a Main-dispatcher context and returned
                            // to the coroutine awaiting the deferred.
                            withContext(Dispatchers.Main + DispatcherProvider.get()) {
                                output.data
                            }
                        }
                        deferred.await()
                    } else {
                        throw DoNoConnectException()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("BaseViewModel", "doNetwork: ${AnalysisResultOutput::class.java.name}")
                    doOnException(context, e)
                    null
                }
                // A null result, from an exception or from empty data, skips both branches.
                result?.run {
                    if (this.isSuccess) {
                        // A success is stored twice: in the global VietnamGameManager field and in
                        // the repository whose LiveData backs analysisResultOutput and
                        // mixAnalysisResult.
                        VietnamGameManager.analysisResultOutput = this
                        analysisResultRepository.setAnalysisResultOutput(this)
                    } else {
                        onAnalysisResultError(ErrorOutput(this.message, this.code))
                    }
                }
            }
        )
    }

    /**
     * Each access goes through to the repository, so observers see whatever
     * setAnalysisResultOutput last stored.
     */
    val analysisResultOutput: LiveData<Event>
        get() = analysisResultRepository.analysisResultOutput

    /********** 取得上局開獎結果 相關設定 End **********/

    /********** 投注結果 設定 Start **********/
    val betResultResult: LiveData<Event>
        get() = chineseGameRepository.betResultResult
    /********** 投注結果 設定 End **********/


    /********** 獲取 遊戲開獎時間資訊 相關設定 Start **********/
    private fun onGameTimeError(error: ErrorOutput) {
        // Called from IO coroutines, so the error LiveData below is updated with postValue rather
        // than setValue.
        Log.e(TAG, "獲取 當期遊戲開獎時間訊息 失敗！！！")

        // 遊戲開獎時間資訊獲取異常通知
        mGameTimeOutputError.postValue(Event(error))

        try {
            // A 401 code is also broadcast as an ErrorMsgEvent on the default EventBus; any other
            // code only reaches gameTimeOutputError. The try surrounds the EventBus post.
            if(error.code == 401) {
                val event = ErrorMsgEvent()
                event.error = error
                EventBus.getDefault().post(event)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getGameTime() {
        setJob(
            CoroutineScope(Dispatchers.IO).launch(DispatcherProvider.get()) {
                val context = ContextProvider.getAppContext()
                val result = try {
                    if (NetworkUtils.isConnected()) {
                        val deferred = CoroutineScope(Dispatchers.IO).async {
                            val output = ApiManager.gameTimeService.getGameTime(mGameId.toString())
                            // A failed response is reported here, inside the async block, but
                            // output.data is still returned, and the isSuccess check after await
                            // applies to it too.
                            if(!output.isSuccess) {
                                // 處理遊戲開獎時間訊息出差
                                val error = getErrorCodeAndMsg(
                                    output.errorBody,
                                    output.errorMessage,
                                    output.code
                                )
                                onGameTimeError(ErrorOutput(error.first, error.second))
                            }
                            withContext(Dispatchers.Main + DispatcherProvider.get()) {
                                output.data
                            }
                        }
                        deferred.await()
                    } else {
                        throw DoNoConnectException()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("BaseViewModel", "doNetwork: ${GameTimeOutput::class.java.name}")
                    doOnException(context, e)
                    null
                }

                result?.run {
                    if (this.isSuccess) {
                        Log.i(TAG, "獲取 當期遊戲開獎時間訊息 成功！！！")
                        // 獲取到期號，儲存在VietnamGameManager中
                        VietnamGameManager.turnNumber = this.t?.turnNum

                        // 遊戲開獎時間資訊通知
                        mGameTimeOutput.postValue(Event(this))
                        // A success is announced both to gameTimeOutput observers and to EventBus
                        // subscribers of GameTimeRefreshEvent.
                        EventBus.getDefault().post(GameTimeRefreshEvent(this))
                    } else {
                        // 處理遊戲開獎時間訊息出差
                        onGameTimeError(ErrorOutput(this.message, this.code))
                    }
                }
            }
        )
    }

    // 遊戲開獎時間資訊
    val gameTimeOutput: LiveData<Event> = mGameTimeOutput

    // 遊戲開獎時間資訊獲取異常
    val gameTimeOutputError: LiveData<Event> = mGameTimeOutputError
    /********** 獲取 遊戲開獎時間資訊 相關設定 End **********/


    /********** 獲取 上局開獎詳情 相關設定 Start **********/
    // 上局開獎詳情
    fun getLastLottery() {
        setJob(
            CoroutineScope(Dispatchers.IO).launch(DispatcherProvider.get()) {
                val context = ContextProvider.getAppContext()
                val result = try {
                    if (NetworkUtils.isConnected()) {
                        val deferred = CoroutineScope(Dispatchers.IO).async {
                            // Requests the previous draw for the same game id used by getGameTime.
                            val output = ApiManager.lastLotteryService.getLastLottery(mGameId.toString())
                            if(!output.isSuccess) {
                                // 處理上局開獎詳情取得失敗
                                val error = getErrorCodeAndMsg(
                                    output.errorBody,
                                    output.errorMessage,
                                    output.code
                                )
                                // Failed responses are posted straight to mLastLotteryOutputError,
                                // with code and message taken from getErrorCodeAndMsg.
                                mLastLotteryOutputError.postValue(Event(ErrorOutput(error.first, error.second)))
                            }
                            withContext(Dispatchers.Main + DispatcherProvider.get()) {
                                output.data
                            }
                        }
                        deferred.await()
                    } else {
                        throw DoNoConnectException()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("BaseViewModel", "doNetwork: ${LastLotteryOutput::class.java.name}")
                    doOnException(context, e)
                    null
                }

                result?.run {
                    try {
                        // The JSON logging uses the top activity and sits inside the same try as
                        // the posting. An exception from either is posted as an ErrorOutput built
                        // from the exception message.
                        Log.d(TAG,"getLastLottery lastLotteryOutput: ${JsonUtils.toJson(
                            this,
                            ActivityProvider.getTopActivity(),
                            LastLotteryOutput::class.java)} ")

                        if (this.isSuccess) {
                            mLastLotteryOutput.postValue(Event(this))

                            // Each successful last-lottery fetch starts a new getAnalysisResult
                            // job, so the analysis is refreshed after every new draw result.
                            getAnalysisResult()
                        } else {
                            // 處理上局開獎詳情異常錯誤訊息
                            mLastLotteryOutputError.postValue(Event(ErrorOutput(this.message, this.code)))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLastLotteryOutputError.postValue(Event(ErrorOutput(e.message)))
                    }
                }
            }
        )
    }

    val lastLotteryOutput: LiveData<Event> = mLastLotteryOutput

    val lastLotteryOutputError: LiveData<Event> = mLastLotteryOutputError
    /********** 獲取 上局開獎詳情 相關設定 End **********/

    fun getOddsAndQuotaData() {
        // Unlike the fetches above, this runs in viewModelScope.
        viewModelScope.launch(
            DispatcherProvider.get()
        ) {
            // The repository reports through a callback. Each result it passes is emitted from its
            // own coroutine in viewModelScope to collectors of oddsAndQuotaDataRepoResult.
            oddsAndQuotaRepository.updateOddsAndQuotaData { result ->
                viewModelScope.launch(DispatcherProvider.get()) {
                    mOddsAndQuotaDataRepoResult.emit(result)
                }
            }
        }
    }

    /**
     * The lock flag is kept by ChineseGameRepository; this method only reads it.
     */
    fun isBetResultEntityLock(): Boolean {
        return chineseGameRepository.isBetResultEntityLock()
    }

    /**
     * Sets the lock flag kept by ChineseGameRepository; isBetResultEntityLock reads it back.
     */
    fun setBetResultEntityLock(isLock: Boolean) {
        chineseGameRepository.setBetResultEntityLock(isLock)
    }

    fun mixAnalysisResult() {
        // The list is cleared first, so repeated calls rebuild it instead of appending. If the
        // repository holds no event, the list is left empty.
        VietnamGameManager.mixAnalysisResult.clear()
        // 初始化雜的開獎結果Array
        val analysisResultOutputEvent = analysisResultRepository.analysisResultOutput.value as? Event
        analysisResultOutputEvent?.run {
            val analysisResultOutput = this.content as AnalysisResultOutput?
            analysisResultOutput?.run {
                // Entries are added in the order unit, dozen, hundred, thousand, and any null or
                // empty field is skipped. For example, with unit and hundred set and dozen empty,
                // the list holds two entries: unit, then hundred.
                if (!this.t?.unit.isNullOrEmpty()) {
                    VietnamGameManager.mixAnalysisResult.add(this.t?.unit!!)
                }

                if (!this.t?.dozen.isNullOrEmpty()) {
                    VietnamGameManager.mixAnalysisResult.add(this.t?.dozen!!)
                }

                if (!this.t?.hundred.isNullOrEmpty()) {
                    VietnamGameManager.mixAnalysisResult.add(this.t?.hundred!!)
                }

                if (!this.t?.thousand.isNullOrEmpty()) {
                    VietnamGameManager.mixAnalysisResult.add(this.t?.thousand!!)
                }
            }
        }
    }

    fun setBetResultEntity(betResultEntity: GameVietnamBetResultEntity) {
        // Stores the entity in ChineseGameRepository, which supplies betResultResult.
        chineseGameRepository.setBetResultEntity(betResultEntity)
    }
}
