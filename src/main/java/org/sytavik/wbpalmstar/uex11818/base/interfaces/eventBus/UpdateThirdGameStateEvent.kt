package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

/** A third-party game firm was opened or closed for maintenance (its sysOpen changed). */
class UpdateThirdGameStateEvent(val gameFirm: ThirdGameOutput.GameFirm) : BaseEvent()
