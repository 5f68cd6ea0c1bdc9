package fx

import kotlinx.coroutines.CoroutineExceptionHandler
import logging.AppLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The context element that the app adds to the coroutines it launches
 * (`launch(Dispatchers.Main + IoDispatcher)`): a failure that nothing catches is logged instead
 * of ending the app. The dispatcher is the one it is added to.
 */
object IoDispatcher : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        AppLogger.error(exception, "Uncaught coroutine failure: $exception")
    }

    fun get(): CoroutineContext = this
}
