package org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** A page of a game's recent draws, newest first. */
class LastLotteryByPageOutput : BaseResponseData() {
    var rows: List<LastLotteryOutputData>? = null
}
