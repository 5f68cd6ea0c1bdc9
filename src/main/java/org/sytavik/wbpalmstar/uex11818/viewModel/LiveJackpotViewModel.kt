package org.sytavik.wbpalmstar.uex11818.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.CurrentJackpotData

/** What the live jackpot strip shows. */
sealed class LiveJackpotUiState {
    /** The jackpot [amount] under [title] (the game's name). */
    data class Data(val title: String, val amount: Double) : LiveJackpotUiState()

    /** No jackpot: the strip is cleared. */
    object Empty : LiveJackpotUiState()

    /** The strip is [expanded] (its arrow turned up), changed with an animation when [animate]. */
    data class Expand(val expanded: Boolean, val animate: Boolean) : LiveJackpotUiState()
}

/**
 * The live jackpot strip of a lottery game (jackpot.LiveJackpotFragment): the game's jackpot pool
 * that the lottery page loads ([showJackpot]), the strip's expanded state, and while it shows a
 * timer whose [eventFlow] rolls the digits again every ten seconds. Closed ([setVisible] false),
 * it is cleared and shows no later amount.
 */
class LiveJackpotViewModel : ViewModel() {

    private val data = MutableStateFlow<LiveJackpotUiState>(LiveJackpotUiState.Empty)
    private val expand = MutableStateFlow(LiveJackpotUiState.Expand(expanded = false, animate = false))

    /** The amount (or [LiveJackpotUiState.Empty]) and the expanded state; both are sent to each new collector. */
    val dataFlow: Flow<LiveJackpotUiState> = merge(data, expand)

    private val _eventFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val eventFlow: SharedFlow<Unit> = _eventFlow.asSharedFlow()

    private var visible = true
    private var timer: Job? = null

    /** Shows the jackpot pool [value] of the lottery game being played. */
    fun showJackpot(value: CurrentJackpotData) {
        if (!visible) return
        val amount = value.jackpot
        data.value = if (amount == null) LiveJackpotUiState.Empty else
            LiveJackpotUiState.Data(GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.name.orEmpty(), amount)
    }

    fun setExpanded(expanded: Boolean) {
        expand.value = LiveJackpotUiState.Expand(expanded, animate = true)
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        if (!visible) {
            stopTimer()
            data.value = LiveJackpotUiState.Empty
        }
    }

    /** Starts the timer that rolls the digits again (while the strip shows). */
    fun startTimer() {
        if (!visible || timer?.isActive == true) return
        timer = viewModelScope.launch {
            while (true) {
                delay(REFRESH_PERIOD_MS)
                _eventFlow.emit(Unit)
            }
        }
    }

    fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /** A touch on the strip: the digits stop rolling again until the strip is shown anew. */
    fun stopRefresh() = stopTimer()

    private companion object {
        const val REFRESH_PERIOD_MS = 10_000L
    }
}
