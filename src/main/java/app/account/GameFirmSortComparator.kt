/*
 * Orders game firms by ascending sort, so firms with sorts 5 and 2 come out 2, 5. A null sort
 * counts as smallest.
 */
package app.account

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput

internal class GameFirmSortComparator : Comparator<ThirdGameOutput.GameFirm> {
    override fun compare(
        a: ThirdGameOutput.GameFirm,
        b: ThirdGameOutput.GameFirm
    ): Int = compareValues(a.sort, b.sort)
}
