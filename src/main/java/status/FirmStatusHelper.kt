package status

import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput

/**
 * Whether a game can be played: a lottery or a game firm is open when the platform, the channel
 * and the game itself have it on (a missing flag counts as on); a firm or lottery under
 * maintenance shows the maintenance badge.
 */
object FirmStatusHelper {

    fun getSwitchStatus(game: BaseGame?): SwitchStatus {
        val open = when (game) {
            is NavGameInfoOutput.Game -> game.open != 0 && game.sysOpen != 0 && game.selfOpen != 0
            is ThirdGameOutput.GameFirm -> game.open != 0 && game.sysOpen != 0
            is ThirdGameOutput.ThirdDict -> game.open != 0
            else -> game != null
        }
        return if (open) SwitchStatus.OPEN else SwitchStatus.CLOSE
    }

    fun isMaintaining(game: BaseGame?): Boolean = when (game) {
        is NavGameInfoOutput.Game -> game.ban == 1
        is ThirdGameOutput.GameFirm -> game.maintain == 1
        else -> false
    }
}
