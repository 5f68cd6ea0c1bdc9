package org.sytavik.wbpalmstar.uex11818.custom

import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.vietnam.ConfigOutput

import te.a_2

class ImageSortComparator : Comparator<ConfigOutput.ImageData> {
    override fun compare(
        o1: ConfigOutput.ImageData,
        o2: ConfigOutput.ImageData
    ): Int {
        // Only imageSort is compared; other fields never affect the order.
        return a_2.a(o1.imageSort, o2.imageSort)
    }
}
