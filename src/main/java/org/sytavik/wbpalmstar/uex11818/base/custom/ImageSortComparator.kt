package org.sytavik.wbpalmstar.uex11818.base.custom

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput

import app.sorting.SortUtils
/**
 * Orders image entries by their imageSort values using SortUtils.compareSort.
 */
class ImageSortComparator : Comparator<ConfigOutput.ImageData> {
    override fun compare(
        o1: ConfigOutput.ImageData,
        o2: ConfigOutput.ImageData
    ): Int = SortUtils.compareSort(o1.imageSort, o2.imageSort)
}
