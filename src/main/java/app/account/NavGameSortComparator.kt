/*
 * Orders nav games by ascending sort, so sorts 4, 1 become 1, 4. A null sort counts as smallest.
 */
package app.account

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput

internal class NavGameSortComparator : Comparator<NavGameInfoOutput.Game> {
    override fun compare(
        a: NavGameInfoOutput.Game,
        b: NavGameInfoOutput.Game
    ): Int = compareValues(a.sort, b.sort)
}
