package helper

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.advanced.ChaseNumberTypeAdvancedFragment.BetType
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput.ChaseSelectData

/**
 * Builds an advanced chase plan over the coming issues. One multiple stakes [betAmount] and wins
 * [winAmount]; each issue gets the least multiple that keeps the plan's rule once that issue wins,
 * counting everything staked up to it:
 * - MINIMUM_PROFIT: the profit is at least threshold % of what was staked;
 * - MINIMUM_PROFIT_AMOUNT: the profit is at least threshold;
 * - NOT_EXCEED_AMOUNT: one multiple per issue while all that is staked stays within threshold.
 * Issues no multiple can satisfy (up to [MAX_MULTIPLE]) are left out, and the plan stops there.
 */
class ChaseSelectionBuilder {

    fun build(
        dataList: List<ChaseNumberOutput.ChaseData>,
        winAmount: Long,
        betAmount: Long,
        threshold: Long,
        type: BetType,
    ): MutableMap<Int?, ChaseSelectData> {
        val plan = linkedMapOf<Int?, ChaseSelectData>()
        if (betAmount <= 0) return plan
        var staked = 0L
        for (data in dataList) {
            val multiple = when (type) {
                BetType.NOT_EXCEED_AMOUNT -> if (staked + betAmount <= threshold) 1L else null
                BetType.MINIMUM_PROFIT, BetType.MINIMUM_PROFIT_AMOUNT ->
                    (1L..MAX_MULTIPLE).firstOrNull { m ->
                        val cost = staked + betAmount * m
                        val profit = winAmount * m - cost
                        if (type == BetType.MINIMUM_PROFIT) profit * 100 >= threshold * cost else profit >= threshold
                    }
                BetType.DEFAULT -> 1L
            } ?: break
            staked += betAmount * multiple
            val profit = winAmount * multiple - staked
            plan[data.id] = ChaseSelectData().apply {
                isSelect = true
                this.multiple = multiple
                turnNum = data.turnNum
                remark = data.remark
                this.betAmount = betAmount * multiple
                this.profit = profit
                profit_range = profit * 100.0 / staked
            }
        }
        return plan
    }

    companion object {
        const val MAX_MULTIPLE = 10_000L
    }
}
