/*
 * Orders game categories by ascending sort through compareValues, so sorts 3, 1, 2 come out 1, 2,
 * 3.
 */
package app.account

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class GameCategoryOrderComparator : Comparator<ThirdGameOutput.GameCategory> {
    /**
     * Equal sorts compare as 0, and a null sort counts as smallest.
     */
    override fun compare(a: ThirdGameOutput.GameCategory, b: ThirdGameOutput.GameCategory): Int = compareValues(a.sort, b.sort)
}
