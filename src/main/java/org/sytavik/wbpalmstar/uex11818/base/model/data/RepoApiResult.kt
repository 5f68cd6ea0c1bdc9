package org.sytavik.wbpalmstar.uex11818.base.model.data

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput

/**
 * The state of one repository request as the screens observe it: still running, answered, or
 * failed with the server's (or the exception's) message. A failure may still carry the body that
 * came with it.
 */
sealed class RepoApiResult<out T> {

    object Loading : RepoApiResult<Nothing>()

    data class Success<out T>(val data: T) : RepoApiResult<T>()

    data class Error<out T>(val error: ErrorOutput, val data: T? = null) : RepoApiResult<T>()
}
