package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/**
 * The answer to an automatic transfer into a game's wallet. The last three fields are the game's,
 * copied on by the app so a collector knows which game login follows.
 */
class AutoTransferOutput : BaseOutput() {
    @Transient
    var firmType: String? = null

    @Transient
    var firmCode: String? = null

    @Transient
    var gameCode: String? = null
}
