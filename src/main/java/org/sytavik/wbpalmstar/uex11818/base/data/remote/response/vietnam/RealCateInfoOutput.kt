package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** For each live-game category, the names of its plays. */
class RealCateInfoOutput : BaseOutput() {
    var t: List<RealCateInfo>? = null

    class RealCateInfo {
        var realCateCode: String? = null
        var playNameMap: Map<String, String>? = null
    }
}
