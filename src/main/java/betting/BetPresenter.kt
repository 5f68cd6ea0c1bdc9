package betting

import androidx.lifecycle.MutableLiveData
import app.account.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PlayManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayData
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.Bet
import ui.style.StyleEvent
import widget.SelectorChip

/**
 * The bet slip of the lottery page: the contents picked on the plays, the stake (the selected
 * chips added up) and the multiple. selectPending publishes what they come to; runPending turns
 * them into bets, or tells why it can't; awaitPending clears the slip once the bets were placed.
 */
class BetPresenter : BaseViewModel() {

    data class BetSummary(val count: Int, val total: Double)

    sealed class BetRequest {
        object NothingPicked : BetRequest()
        class OverBalance(val total: Double) : BetRequest()
        class Ready(val bets: List<Bet>, val total: Double) : BetRequest()
    }

    var playData: GamePlayData? = null
    var gameId: Int = 0
    var multiple: Int = 1
        set(value) {
            field = value.coerceAtLeast(1)
        }
    var stake: Int = 0
        private set

    val summary = MutableLiveData(BetSummary(0, 0.0))

    /** The picked contents with their odds, for the page to restyle. */
    val styleEvents = MutableLiveData<StyleEvent>()

    private val _requests = MutableSharedFlow<BetRequest>(extraBufferCapacity = 1)
    val requests: SharedFlow<BetRequest> = _requests.asSharedFlow()

    fun setSelectedChips(chips: List<SelectorChip>) {
        stake = chips.sumOf { it.value }
        selectPending()
    }

    private fun pendingBets(): List<Bet> =
        playData?.createBetList(gameId, stake.toDouble(), PlayManager.variableOdds::get).orEmpty()
            .onEach { it.multiple = multiple }

    fun selectPending() {
        val bets = pendingBets()
        summary.postValue(BetSummary(bets.size, bets.sumOf { it.betMoney.toDouble() }))
        styleEvents.postValue(StyleEvent(HashMap(bets.associate { it.betInfo to it.odds })))
    }

    fun runPending() {
        val bets = pendingBets()
        val total = bets.sumOf { it.betMoney.toDouble() }
        _requests.tryEmit(
            when {
                bets.isEmpty() -> BetRequest.NothingPicked
                total > UserDataManager.getMoney() -> BetRequest.OverBalance(total)
                else -> BetRequest.Ready(bets, total)
            }
        )
    }

    /** The first bet the slip makes now (the one a chase follows), or null when nothing is picked. */
    fun firstPendingBet(): Bet? = pendingBets().firstOrNull()

    fun awaitPending() {
        playData?.clearSelection()
        selectPending()
    }
}
