package org.sytavik.wbpalmstar.uex11818.base.network.result.lottery_result_by_page

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutputData

/** A page of a game's draw results, newest first; total counts them all. */
class GetLotteryResultByPageOutput : BaseResponseData() {
    var rows: List<LastLotteryOutputData>? = null
}
