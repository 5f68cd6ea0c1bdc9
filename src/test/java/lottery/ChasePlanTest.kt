package lottery

import helper.ChaseSelectionBuilder
import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.game.bet._chase_number.advanced.ChaseNumberTypeAdvancedFragment.BetType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ChaseNumberOutput

/** The advanced chase plan's rules: the multiple each issue needs, and where the plan stops. */
@RunWith(RobolectricTestRunner::class)
class ChasePlanTest {

    private val issues = (1..10).map { i -> ChaseNumberOutput.ChaseData().apply { id = i; turnNum = "2024010100$i" } }

    /** The multiples of the plan for a bet staking 1 and winning 2 per multiple. */
    private fun multiples(type: BetType, threshold: Long) =
        ChaseSelectionBuilder().build(issues, 2, 1, threshold, type).values.map { it.multiple }

    @Test
    fun eachIssueGetsTheLeastMultipleThatKeepsThePlansRuleAfterAWin() {
        // at least 50% profit on all staked so far: 1, 3 (4 staked, 6 won), 12, 48 … up to the 10 000 cap
        assertEquals(listOf(1L, 3L, 12L, 48L, 192L, 768L, 3072L), multiples(BetType.MINIMUM_PROFIT, 50))
        // at least 10 profit: 10 (stake 10, win 20), 20 (30 staked, win 40), 40 …
        assertEquals(listOf(10L, 20L, 40L), multiples(BetType.MINIMUM_PROFIT_AMOUNT, 10).take(3))
        // stake at most 5: one multiple on each of the first five issues
        assertEquals(List(5) { 1L }, multiples(BetType.NOT_EXCEED_AMOUNT, 5))
        // a bet that wins no more than it stakes can make no profit: no plan
        assertEquals(emptyList<Long>(), ChaseSelectionBuilder().build(issues, 1, 1, 1, BetType.MINIMUM_PROFIT_AMOUNT).values.map { it.multiple })
    }
}
