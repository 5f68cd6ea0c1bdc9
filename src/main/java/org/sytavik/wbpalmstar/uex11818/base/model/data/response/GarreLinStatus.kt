package org.sytavik.wbpalmstar.uex11818.base.model.data.response

/** The tabs of the free spins page, one per status code of a [GarreLinData]. */
enum class GarreLinStatus(val statusCode: Int, val title: String) {
    UNUSED(0, "Unused"),
    USED(1, "Used"),
    EXPIRED(2, "Expired");

    companion object {
        fun fromStatusCode(code: Int?): GarreLinStatus? = entries.firstOrNull { it.statusCode == code }
    }
}
