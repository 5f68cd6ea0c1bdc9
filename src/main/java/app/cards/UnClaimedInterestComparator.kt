package app.cards

import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositInfoData
import pi.d_2

/**
 * Orders unclaimed entries by interestTime; d_2.f does the actual comparison.
 */
class UnClaimedInterestComparator : Comparator<YuebaoDepositInfoData.UnClaimed> {
    override fun compare(o1: YuebaoDepositInfoData.UnClaimed, o2: YuebaoDepositInfoData.UnClaimed): Int {
        return d_2.f(o1.interestTime, o2.interestTime)
    }
}
