package ui.roulette

import androidx.lifecycle.viewModelScope
import app.account.BaseViewModel
import fx.IoDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteAwardRecordListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RoulettePrizeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.RouletteRewardListOutput
import org.sytavik.wbpalmstar.uex11818.base.model.repository.RouletteRepository
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette.RouletteActivityView
import kotlin.math.min

/** The withdraw request of the roulette's reward: [Loading] while it runs, then [Done]. */
sealed class LoadingState {
    object Loading : LoadingState()
    object Done : LoadingState()
}

/**
 * The roulette activity: refreshRoulette() reloads the user's roulette (spins left, status, winners)
 * into PromotionManager, where the home's popups and floating button read it, and publishes it on
 * [rouletteFlow] (null until loaded or when the request fails). The roulette page and popup also
 * load its prizes, winners and the user's rewards here, draw (a spin) and withdraw the reward.
 */
class RouletteViewModel(
    private val rouletteRepository: RouletteRepository,
) : BaseViewModel() {

    private val _rouletteFlow = MutableStateFlow<RouletteOutput.Data?>(null)
    val rouletteFlow: StateFlow<RouletteOutput.Data?> = _rouletteFlow.asStateFlow()

    private var rouletteId = 0L

    /** The wheel's prizes, in wheel order (empty until loaded). */
    val prizes = mutableListOf<RoulettePrizeOutput.Data>()
    private val prizesFlow = MutableStateFlow<List<RoulettePrizeOutput.Data>>(emptyList())

    private val drawResultFlow = MutableSharedFlow<Pair<Int, Double?>>(extraBufferCapacity = 1)
    private val drawFailureFlow = MutableSharedFlow<Pair<ErrorOutput?, Boolean>>(extraBufferCapacity = 1)
    private val winningListFlow = MutableSharedFlow<List<RouletteOutput.Winner>>(replay = 1)
    private val rewardListFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    private var rewardItems: List<RouletteRewardListOutput.Reward> = emptyList()
    private val records = mutableListOf<RouletteAwardRecordListOutput.Record>()
    private var recordPage = 0
    private var recordTotal = Int.MAX_VALUE
    private var recordsLoading = false
    private var recordsGeneration = 0

    // The popup's state: the wheel, the spins left with the prize of the last draw, the reward's
    // progress to its limit, the winners and the reward shown.
    private val _drawState = MutableStateFlow<RouletteActivityView.State>(RouletteActivityView.State.Idle)
    val drawState: StateFlow<RouletteActivityView.State> = _drawState.asStateFlow()
    private val _rewardFlow = MutableSharedFlow<Pair<Long, Double?>>(extraBufferCapacity = 1)
    val rewardFlow: Flow<Pair<Long, Double?>> = _rewardFlow.asSharedFlow()
    private val _activityState = MutableSharedFlow<ActivityState>(replay = 1)
    val activityState: Flow<ActivityState> = _activityState.asSharedFlow()
    val winnersFlow: Flow<List<RouletteOutput.Winner>> = winningListFlow.asSharedFlow()
    private val _amountFlow = MutableSharedFlow<Double>(replay = 1)
    val amountFlow: Flow<Double> = _amountFlow.asSharedFlow()

    /** The popup's reward count-up runs from [rewardFrom] to [rewardTo]. */
    var rewardFrom = 0f
    var rewardTo = 0f

    /** The reward won so far (the popup's amount). */
    var rewards = 0.0
        private set

    /** The popup's panel: 1 the wheel. */
    var stage = 1
        private set

    private val _withdrawState = MutableSharedFlow<LoadingState>(extraBufferCapacity = 2)
    val withdrawState: Flow<LoadingState> = _withdrawState.asSharedFlow()
    private val _resultFlow = MutableSharedFlow<ErrorOutput>(extraBufferCapacity = 1)
    /** A failed withdrawal (its error); the dialog closes and the page shows it. */
    val resultFlow: Flow<ErrorOutput> = _resultFlow.asSharedFlow()

    /** The progress of the popup's reward to its limit, in percent. */
    class ActivityState(val progress: Int)

    fun refreshRoulette() {
        viewModelScope.launch(IoDispatcher) {
            val output = runCatching {
                if (LoginManager.isUserLogin()) rouletteRepository.getRoulette() else rouletteRepository.getRouletteGuest()
            }.getOrNull() ?: return@launch
            if (output.success == false) return@launch
            PromotionManager.setRouletteData(output.t)
            PromotionManager.setDrawTimes(output.t?.playTimes)
            output.t?.let { data ->
                rewards = data.rewardMoney ?: 0.0
                val limit = data.rewardMoneyLimit
                _activityState.tryEmit(ActivityState(if (limit == null || limit <= 0.0) 0 else min(rewards / limit * 100, 100.0).toInt()))
                _amountFlow.tryEmit(rewards)
            }
            _rouletteFlow.value = output.t
        }
    }

    fun rouletteData(): Flow<RouletteOutput.Data> = rouletteFlow.filterNotNull()

    /** The roulette shown; its period's rewards are the user's "My details". */
    fun setRouletteId(id: Long) {
        rouletteId = id
        if (LoginManager.isUserLogin()) refreshRewardList()
    }

    fun prizes(): Flow<List<RoulettePrizeOutput.Data>> = prizesFlow

    fun refreshPrizes() {
        viewModelScope.launch(IoDispatcher) {
            val output = runCatching { rouletteRepository.getRoulettePrize() }.getOrNull() ?: return@launch
            if (output.success == false) return@launch
            prizes.clear()
            prizes.addAll(output.t.orEmpty())
            prizesFlow.value = prizes.toList()
        }
    }

    /** The latest winners, kept in PromotionManager's roulette data for the page's first tab. */
    fun winningList(): Flow<List<RouletteOutput.Winner>> = winningListFlow

    fun refreshWinningList() {
        viewModelScope.launch(IoDispatcher) {
            val output = runCatching { rouletteRepository.getWinningList() }.getOrNull() ?: return@launch
            if (output.success == false) return@launch
            val winners = output.t.orEmpty()
            PromotionManager.getRouletteData()?.winningList = winners
            winningListFlow.emit(winners)
        }
    }

    fun rewardList(): List<RouletteRewardListOutput.Reward> = rewardItems

    fun rewardListUpdated(): Flow<Unit> = rewardListFlow

    private fun refreshRewardList() {
        viewModelScope.launch(IoDispatcher) {
            val output = runCatching { rouletteRepository.listRewardByPeriod(rouletteId) }.getOrNull() ?: return@launch
            if (output.success == false) return@launch
            rewardItems = output.t.orEmpty()
            rewardListFlow.emit(Unit)
        }
    }

    fun awardRecords(): List<RouletteAwardRecordListOutput.Record> = records

    /** The next page of the user's award records (the first after a refresh of the page). */
    fun loadAwardRecords() {
        if (recordsLoading || records.size >= recordTotal) return
        recordsLoading = true
        val generation = recordsGeneration
        viewModelScope.launch(IoDispatcher) {
            try {
                val output = runCatching {
                    rouletteRepository.listAwardRecordByType(ACTIVITY_TYPE, recordPage + 1, PAGE_SIZE)
                }.getOrNull() ?: return@launch
                if (output.success == false || generation != recordsGeneration) return@launch
                recordPage++
                records.addAll(output.rows.orEmpty())
                recordTotal = output.total ?: records.size
            } finally {
                if (generation == recordsGeneration) recordsLoading = false
            }
        }
    }

    fun drawResult(): Flow<Pair<Int, Double?>> = drawResultFlow

    /** A failed draw: its error, and whether the page goes back home (the roulette has ended). */
    fun drawFailure(): Flow<Pair<ErrorOutput?, Boolean>> = drawFailureFlow

    /**
     * A spin: the prize drawn is published as its place on the wheel with the money it pays
     * ([drawResult]; the popup's [drawState] and [rewardFlow]); the spins left go to
     * PromotionManager.
     */
    fun draw() {
        viewModelScope.launch(IoDispatcher) {
            val output = runCatching {
                rouletteRepository.luckDraw(mapOf("id" to (PromotionManager.getRouletteData()?.id ?: rouletteId).toString()))
            }.getOrNull()
            val data = output?.t
            if (output == null || output.success == false || data == null) {
                _drawState.value = RouletteActivityView.State.Idle
                drawFailureFlow.emit(output?.errorOutput to (output?.code == CODE_ENDED))
                return@launch
            }
            data.playTimes?.let { PromotionManager.setDrawTimes(it) }
            val index = prizes.indexOfFirst { it.id == data.prizeId }.coerceAtLeast(0)
            _drawState.value = RouletteActivityView.State.Stop(index)
            drawResultFlow.emit(index to data.rewardMoney)
            _rewardFlow.emit((data.playTimes ?: PromotionManager.getDrawTimes()) to data.rewardMoney?.takeIf { it > 0.0 })
        }
    }

    /** The popup's first load: the roulette, its prizes and winners. */
    fun load() {
        refreshRoulette()
        if (prizes.isEmpty()) refreshPrizes()
        refreshWinningList()
    }

    fun refresh() = refreshRoulette()

    /** The wheel stopped: it is ready for the next spin. */
    fun reset() {
        _drawState.value = RouletteActivityView.State.Idle
    }

    fun stop() = reset()

    fun setStage(stage: Int) {
        this.stage = stage
    }

    /** Withdraws the reward into the balance (the withdraw dialog's button). */
    fun spin() {
        viewModelScope.launch(IoDispatcher) {
            _withdrawState.emit(LoadingState.Loading)
            val output = runCatching {
                rouletteRepository.receivePrize(mapOf("id" to (PromotionManager.getRouletteData()?.id ?: rouletteId).toString()))
            }.getOrNull()
            if (output == null || !output.isSuccess()) {
                _resultFlow.emit(output?.errorOutput ?: ErrorOutput())
                return@launch
            }
            _withdrawState.emit(LoadingState.Done)
        }
    }

    /** After a withdrawal: the page reloads the roulette and the award records. */
    fun submitWithdraw() {
        refreshRoulette()
        records.clear()
        recordPage = 0
        recordTotal = Int.MAX_VALUE
        recordsGeneration++
        recordsLoading = false
        if (LoginManager.isUserLogin()) loadAwardRecords()
    }

    companion object {
        /** The roulette's activity type among the award records. */
        const val ACTIVITY_TYPE = 208L
        const val PAGE_SIZE = 10

        /** The draw's error code when the roulette has ended. */
        const val CODE_ENDED = 2
    }
}
