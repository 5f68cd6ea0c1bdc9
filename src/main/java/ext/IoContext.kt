package ext

import fx.IoDispatcher
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** The IO dispatcher, with a failure that nothing catches logged (fx.IoDispatcher) rather than thrown. */
fun ioDispatcher(): CoroutineContext = Dispatchers.IO + IoDispatcher

/** The main thread's dispatcher, with the same logging of uncaught failures. */
fun mainDispatcher(): CoroutineContext = Dispatchers.Main + IoDispatcher
