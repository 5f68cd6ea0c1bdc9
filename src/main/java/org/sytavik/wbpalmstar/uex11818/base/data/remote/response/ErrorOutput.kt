package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import app.network.ServiceCreator
import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData
import retrofit2.HttpException
import retrofit2.Response

/**
 * What a failed request tells the user: the server's "msg" and "code", or the exception's
 * message. info holds extra detail some replies send.
 */
data class ErrorOutput(
    var msg: String? = null,
    var code: Int? = null,
    var info: String? = null
) {
    /** The HTTP status of a failed reply (null when the failure was not an HTTP one). */
    var statusCode: Int? = null
}

private val errorAdapter by lazy { ServiceCreator.moshi.adapter(ErrorOutput::class.java) }

fun Throwable.toErrorOutput(): ErrorOutput =
    if (this is HttpException) {
        response()?.toErrorOutput() ?: ErrorOutput(message(), code())
    } else {
        ErrorOutput(message ?: javaClass.simpleName)
    }

/**
 * A reply that came back with success false gives its own msg and code; an HTTP failure gives the
 * msg and code of its error body, or else the HTTP status.
 */
fun Response<*>.toErrorOutput(): ErrorOutput {
    if (isSuccessful) {
        return when (val body = body()) {
            is BaseResponseData -> ErrorOutput(body.message, body.code)
            is BaseOutput -> ErrorOutput(body.msg, body.code)
            else -> ErrorOutput(message(), code())
        }
    }
    val parsed = try {
        errorBody()?.string()?.takeIf { it.isNotBlank() }?.let { errorAdapter.fromJson(it) }
    } catch (e: Exception) {
        null
    }
    return ErrorOutput(
        msg = parsed?.msg ?: message().ifBlank { "HTTP ${code()}" },
        code = parsed?.code ?: code(),
        info = parsed?.info
    ).also { it.statusCode = code() }
}
