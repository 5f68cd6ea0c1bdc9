package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The Yuebao balance (the principal): t = the amount. */
class YuebaoMoneyData : BaseOutput() {
    var t: Double? = null
}
