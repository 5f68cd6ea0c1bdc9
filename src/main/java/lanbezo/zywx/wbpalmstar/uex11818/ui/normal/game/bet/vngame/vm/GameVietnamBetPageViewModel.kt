package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet.vngame.vm

import app.account.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._result.VietnamBetResultDialog.ResultType
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.model.repository.LotteryRepository

/**
 * The daily Vietnamese lottery's bet page state that its result reveal shows: the last draw of the
 * game on screen (GameConfigManager.lastGameCode), read from the last-draw endpoint as the lottery
 * page reads it.
 */
class GameVietnamBetPageViewModel(private val lotteryRepository: LotteryRepository) : BaseViewModel() {

    /** A draw to reveal: its game and turn, its prizes (comma-joined), how it shows and whether it opens. */
    class DrawResult(
        val gameId: Long?,
        val currentTurn: String,
        val betResultList: List<String>,
        val resultType: ResultType,
        val isShow: Boolean,
    )

    private val _resultFlow = MutableSharedFlow<DrawResult>(replay = 1)
    val resultFlow: SharedFlow<DrawResult> = _resultFlow.asSharedFlow()

    init {
        val gameId = GameConfigManager.getGameDataByCode(GameConfigManager.getLastGameCode())?.gameId
        if (gameId != null) {
            flow { emit(lotteryRepository.lastLottery(gameId.toString())) }
                .map { it.body() }
                .flowOn(Dispatchers.IO)
                .next(success = { output ->
                    val draw = output?.t ?: return@next
                    _resultFlow.tryEmit(DrawResult(gameId, draw.turnNum.orEmpty(), listOfNotNull(draw.openNum), ResultType.GAME_RESULT, true))
                })
        }
    }
}
