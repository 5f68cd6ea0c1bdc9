package org.sytavik.wbpalmstar.uex11818.base.network.result

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The user's Google Authenticator secret key (t), shown for binding. */
class GoogleCodeOutput : BaseOutput() {
    var t: String? = null
}
