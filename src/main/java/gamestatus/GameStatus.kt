package gamestatus

import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import status.FirmStatusHelper

/** Whether the third-party firm [firmCode] is open (a firm the game data lacks counts as closed). */
fun getFirmStatus(firmCode: String?): SwitchStatus =
    FirmStatusHelper.getSwitchStatus(GameConfigManager.thirdGameData?.gameFirmMap?.get(firmCode))

/** Whether the lottery game is open (a missing game counts as closed). */
fun getLotteryStatus(game: BaseGame?): SwitchStatus = FirmStatusHelper.getSwitchStatus(game)
