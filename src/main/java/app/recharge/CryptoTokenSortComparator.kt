/*
 * Orders crypto tokens by their sort field and leaves the comparison, including any missing
 * values, to SortUtils.compareSort.
 */
package app.recharge

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.RechargeConfigOutput
import app.sorting.SortUtils

class CryptoTokenSortComparator : Comparator<RechargeConfigOutput.CryptoToken> {
    override fun compare(o1: RechargeConfigOutput.CryptoToken, o2: RechargeConfigOutput.CryptoToken): Int {
        return SortUtils.compareSort(o1.sort, o2.sort)
    }
}
