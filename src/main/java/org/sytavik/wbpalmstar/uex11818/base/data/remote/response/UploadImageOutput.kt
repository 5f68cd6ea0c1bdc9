package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import com.squareup.moshi.JsonClass

/** Where an uploaded picture and its thumbnail are stored. */
@JsonClass(generateAdapter = true)
class UploadImageOutput : BaseOutput() {
    var t: Data? = null

    @JsonClass(generateAdapter = true)
    class Data {
        var path: String? = null
        var thumb: String? = null
    }
}
