package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import com.squareup.moshi.JsonClass
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/**
 * Everything the home page loads at once ("t"): the config, the lottery games and the
 * third-party catalogue.
 */
@JsonClass(generateAdapter = true)
class IndexAllOutput : BaseOutput() {
    var data: Data? = null
}
