/*
 * Orders on-chain deposit configs by sort through SortUtils.compareSort, as OnChainSortComparator
 * does, so either comparator gives the same order.
 */
package app.recharge

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import app.sorting.SortUtils

class OnChainSortComparatorB : Comparator<RechargeConfigOutput.OnChainRechConfig> {
    override fun compare(o1: RechargeConfigOutput.OnChainRechConfig, o2: RechargeConfigOutput.OnChainRechConfig): Int {
        return SortUtils.compareSort(o1.sort, o2.sort)
    }
}
