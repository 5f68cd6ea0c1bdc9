package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import com.squareup.moshi.JsonClass

/** What a lucky bag gave: the amount, the result code and its message. */
@JsonClass(generateAdapter = true)
class LuckyBagOutput {
    var money: Double? = null
    var result: Int? = null
    var msg: String? = null
    var currency: String? = null
}
