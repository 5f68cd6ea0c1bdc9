package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** Whether the platform is under maintenance, with its notice ("t"). */
class MaintainOutput : BaseOutput() {
    var t: Data? = null

    class Data {
        var maintain: Boolean? = null
        var content: String? = null
    }
}
