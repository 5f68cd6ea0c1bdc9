package yj

/** Version B's name for the app's coroutine failure handler. */
typealias DispatcherProvider = fx.IoDispatcher
