package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** Queries of the third-party bet records: the per-lobby summary, then one lobby's orders. */
class OtherTaldaTorNewInput {

    data class FirstOtherTaldaTorInput(
        var startTime: String? = null,
        var endTime: String? = null
    )

    data class SecondOtherTaldaTorInput(
        var firmType: String? = null,
        var startTime: String? = null,
        var endTime: String? = null,
        var page: Int? = null,
        var pageSize: Int? = null
    )
}
