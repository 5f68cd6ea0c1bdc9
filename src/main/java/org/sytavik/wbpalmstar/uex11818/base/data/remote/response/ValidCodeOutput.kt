package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** A picture code: its identity and the image (base64) the user reads it from ("t"). */
class ValidCodeOutput : BaseOutput() {
    var t: Data? = null

    class Data {
        var identity: String? = null
        var img: String? = null
    }
}
