package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The reply to a grab in the red-envelope rain: t = the amount won. */
class GrabRedEnpOutput : BaseOutput() {
    var t: Double? = null
}
