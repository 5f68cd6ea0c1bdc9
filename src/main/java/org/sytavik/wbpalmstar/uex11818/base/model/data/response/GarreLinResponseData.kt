package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** A reply of the API: success, msg and code; the screen that reads it adds the fields it uses. */
class GarreLinResponseData : BaseOutput() {
    /** The user's free spins. */
    var t: List<GarreLinData>? = null
}
