package app.mine

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.VipPrivilege
import app.sorting.SortUtils
/** Orders VIP privileges by their numeric vip id. */
class VipIdComparator : Comparator<VipPrivilege> {
    /**
     * Ids are widened to Long before comparing.
     */
    override fun compare(o1: VipPrivilege, o2: VipPrivilege): Int =
        SortUtils.compareSort(o1.vipId.toLong(), o2.vipId.toLong())
}
