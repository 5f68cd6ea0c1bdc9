package org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** A reply of the API: success, msg and code; the screen that reads it adds the fields it uses. */
class OnChainWalletAddressOutput : BaseOutput() {
    /** The wallet address to pay the token into on the chain. */
    var t: String? = null
}
