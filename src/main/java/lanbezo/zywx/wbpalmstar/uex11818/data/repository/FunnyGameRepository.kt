package lanbezo.zywx.wbpalmstar.uex11818.data.repository

import org.sytavik.wbpalmstar.uex11818.base.network.result.last_lottery.LastLotteryOutputData

/** The draw results the results screen loaded last (kept while it shows one game). */
object FunnyGameRepository {
    val records = mutableListOf<LastLotteryOutputData>()

    fun clearRecord() = records.clear()
}
