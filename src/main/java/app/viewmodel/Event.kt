package app.viewmodel

/** A one-time value sent through LiveData: the first reader takes it, later readers get null. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
