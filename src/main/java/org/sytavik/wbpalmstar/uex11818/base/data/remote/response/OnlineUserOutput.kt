package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The number of players online now ("t"). */
class OnlineUserOutput : BaseOutput() {
    var t: Int? = null
}
