package livegame

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.AppViewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayData
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayItemData
import org.sytavik.wbpalmstar.uex11818.model.data.LiveGamePlayData
import org.sytavik.wbpalmstar.uex11818.model.data.LiveGamePlayItemData
import org.sytavik.wbpalmstar.uex11818.model.data.LiveGameSubPlayData
import play.PlayRepository

/**
 * The plays of the live game being played (GameConfigManager.lastGameCode) and the picks in them;
 * the activity's fragments (the game page and its bet panel) share one instance.
 */
class LiveGameViewModel : ViewModel() {

    private val plays = AppViewModelFactory.getInstance().create(PlayRepository::class.java)

    private val _gamePlayFlow = MutableStateFlow<LiveGamePlayData?>(null)
    val gamePlayFlow: StateFlow<LiveGamePlayData?> = _gamePlayFlow.asStateFlow()

    /** Counts the changes of the picks, so that the bet panel reads them again. */
    private val _selectionFlow = MutableStateFlow(0)
    val selectionFlow: StateFlow<Int> = _selectionFlow.asStateFlow()

    init {
        viewModelScope.launch {
            plays.playDataFlow.filterNotNull().collect { _gamePlayFlow.value = it.toLive() }
        }
    }

    fun loadPlays(gameCode: String? = GameConfigManager.lastGameCode) = plays.loadPlays(gameCode)

    fun getCurrentGamePlay(): LiveGamePlayData? = _gamePlayFlow.value

    /** Picks or drops the content at [index] of [item]. */
    fun toggle(item: GamePlayItemData, index: Int) {
        val play = getCurrentGamePlay() ?: return
        item.toggle(index)
        viewModelScope.launch {
            play.updateBetInfo()
            play.updateDisplayInfo()
            _selectionFlow.value++
        }
    }

    private fun GamePlayData.toLive() = LiveGamePlayData(subPlays.map { sub ->
        LiveGameSubPlayData(sub.playCode, sub.playCateCode, sub.playItems.map { it.toLive() })
    })

    private fun GamePlayItemData.toLive() = LiveGamePlayItemData().also {
        it.itemName = itemName
        it.playCode = playCode
        it.playCateCode = playCateCode
        it.contents = contents
        it.i18nContents = i18nContents
        it.odds = odds
        it.minMoney = minMoney
        it.maxMoney = maxMoney
        it.minCount = minCount
        it.maxCount = maxCount
    }
}
