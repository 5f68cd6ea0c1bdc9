package org.sytavik.wbpalmstar.uex11818.base.model.data

import com.squareup.moshi.Json
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput

/**
 * The fields every reply of the platform's API carries: "success", "msg", "code" and, for paged
 * lists, "total". Replies with a body put it in their own "t" field.
 */
open class BaseResponseData {
    var code: Int = 0

    @Json(name = "success")
    @get:JvmName("getSuccessValue")
    var isSuccess: Boolean = false

    @Json(name = "msg")
    var message: String = ""

    var total: Int = 0

    fun isSuccess(): Boolean = isSuccess

    val msg: String get() = message

    val errorOutput: ErrorOutput get() = ErrorOutput(message, code)
}
