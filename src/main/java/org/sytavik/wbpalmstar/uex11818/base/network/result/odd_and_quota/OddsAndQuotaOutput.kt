package org.sytavik.wbpalmstar.uex11818.base.network.result.odd_and_quota

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The user's own odds and stake limits, where they differ from the published table. */
class OddsAndQuotaOutput : BaseOutput() {
    var t: OddsAndQuotaData? = null
}
