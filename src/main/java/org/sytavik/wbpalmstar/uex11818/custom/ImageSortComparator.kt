/*
 * Orders image entries in ascending imageSort order for any sort call that takes a Comparator, so
 * an entry with imageSort 1 comes before one with 3.
 */
package org.sytavik.wbpalmstar.uex11818.custom

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput


class ImageSortComparator : Comparator<ConfigOutput.ImageData> {
    override fun compare(
        o1: ConfigOutput.ImageData,
        o2: ConfigOutput.ImageData
    ): Int {
        return compareValues(o1.imageSort, o2.imageSort)
    }
}
