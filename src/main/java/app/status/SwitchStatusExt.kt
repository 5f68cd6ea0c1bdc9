package app.status

import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.BaseGame
import status.FirmStatusHelper

/** Whether a game (or favourite) is open, closed or in maintenance (FirmStatusHelper's rules). */
fun BaseGame?.gameSwitchStatus(): SwitchStatus = FirmStatusHelper.getSwitchStatus(this)

/** Whether a lobby (firm) is open, closed or in maintenance. */
fun BaseGame?.firmSwitchStatus(): SwitchStatus = FirmStatusHelper.getSwitchStatus(this)
