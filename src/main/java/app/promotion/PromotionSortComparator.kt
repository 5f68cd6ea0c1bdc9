/*
 * Orders promotion image categories by ascending sort value; used to sort the top activity list.
 */
package app.promotion

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionImageCategory

class PromotionSortComparator : Comparator<PromotionImageCategory> {
    override fun compare(o1: PromotionImageCategory, o2: PromotionImageCategory): Int {
        return compareValues(o1.sort, o2.sort)
    }
}
