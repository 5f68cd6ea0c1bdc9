package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The API hosts that may be used, in order of preference. */
class GetHostOutput : BaseOutput() {
    var rows: List<String>? = null
    var total: Int? = null
}
