package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/**
 * The answer to a third-party game login. The last three fields are the request's, copied on by
 * the app so a collector knows which game it answers.
 */
@JsonClass(generateAdapter = true)
class ThirdGameLoginOutput : BaseOutput() {
    @Transient
    var firmType: String? = null

    @Transient
    var firmCode: String? = null

    @Transient
    var gameCode: String? = null
}
