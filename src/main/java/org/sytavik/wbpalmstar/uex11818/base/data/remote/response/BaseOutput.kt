package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/**
 * The common fields of the replies whose models read them as nullable: "success", "msg" and
 * "code".
 */
open class BaseOutput {
    var success: Boolean? = null
    var msg: String? = null
    var code: Int? = null

    val errorOutput: ErrorOutput get() = ErrorOutput(msg, code)
}
