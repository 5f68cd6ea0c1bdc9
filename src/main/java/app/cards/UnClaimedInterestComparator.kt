package app.cards

import org.sytavik.wbpalmstar.uex11818.base.model.data.response.YuebaoDepositInfoData

/**
 * Orders unclaimed entries by interestTime; compareValues does the actual comparison.
 */
class UnClaimedInterestComparator : Comparator<YuebaoDepositInfoData.UnClaimed> {
    override fun compare(o1: YuebaoDepositInfoData.UnClaimed, o2: YuebaoDepositInfoData.UnClaimed): Int {
        return compareValues(o1.interestTime, o2.interestTime)
    }
}
