package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The roulette's prizes ("t"), in wheel order. */
class RoulettePrizeOutput : BaseOutput() {
    var t: List<Data>? = null

    /** A prize: prizeType 2 pays [quantity] money; an empty Data is a placeholder slot. */
    class Data {
        var id: Long? = null
        var prizeName: String? = null
        var prizeType: Long? = null
        var quantity: Double? = null
    }
}
