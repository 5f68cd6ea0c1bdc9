package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** Where an uploaded voice message can be played from. */
@JsonClass(generateAdapter = true)
class UploadAudOutput {
    var code: String? = null
    var audioUrl: String? = null
}
