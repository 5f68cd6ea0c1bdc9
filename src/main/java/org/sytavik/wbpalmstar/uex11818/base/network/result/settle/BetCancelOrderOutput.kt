package org.sytavik.wbpalmstar.uex11818.base.network.result.settle

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The cancelled bet (its status is then 2). */
class BetCancelOrderOutput : BaseOutput() {
    var t: BetSettledOutputData? = null
}
