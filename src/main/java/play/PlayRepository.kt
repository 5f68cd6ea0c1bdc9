package play

import androidx.lifecycle.viewModelScope
import app.account.BaseViewModel
import app.api.AppDataService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PlayManager
import org.sytavik.wbpalmstar.uex11818.base.model.data.bet.GamePlayData

/**
 * The plays of the game on the bet page: loads the odds and quota table when none is held, builds
 * the game's plays from it, and keeps this turn's odds of the plays whose odds vary.
 */
class PlayRepository(private val appDataService: AppDataService) : BaseViewModel() {

    private val _playDataFlow = MutableStateFlow<GamePlayData?>(null)
    val playDataFlow: StateFlow<GamePlayData?> = _playDataFlow.asStateFlow()

    fun loadPlays(gameCode: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            if (PlayManager.mOddsAndQuotaData == null || PlayManager.isUserOdds != LoginManager.isLogin()) {
                try {
                    appDataService.getUserOddsAndQuota().t?.let {
                        PlayManager.updateUpdateOddAndQuotaData(it, LoginManager.isLogin())
                    }
                } catch (e: Exception) {
                    AppLogger.error(e, "odds and quota")
                }
            }
            PlayManager.needUpdateOdds = false
            _playDataFlow.value = PlayManager.createGamePlayData(gameCode)
        }
    }

    /** This turn's odds of the game's variable-odds plays, kept in PlayManager.variableOdds. */
    fun loadVariableOdds(gameId: Long?, turnNum: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val reply = appDataService.getCurrentOdds(gameId, turnNum).body() ?: return@launch
                reply.t.orEmpty().forEach { PlayManager.variableOdds["${it.playCode}:${it.content}"] = it.odds.orEmpty() }
            } catch (e: Exception) {
                AppLogger.error(e, "current odds")
            }
        }
    }
}
