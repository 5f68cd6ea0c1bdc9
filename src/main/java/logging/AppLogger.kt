package logging

import android.util.Log

/**
 * The app's logger over android.util.Log. Messages go out under the tag "AppLogger" unless a tag
 * is given through [tag].
 */
object AppLogger {
    private const val DEFAULT_TAG = "AppLogger"

    fun log(message: String) {
        Log.d(DEFAULT_TAG, message)
    }

    fun info(message: String) {
        Log.i(DEFAULT_TAG, message)
    }

    fun warn(message: String) {
        Log.w(DEFAULT_TAG, message)
    }

    fun error(message: String) {
        Log.e(DEFAULT_TAG, message)
    }

    fun error(throwable: Throwable?) {
        Log.e(DEFAULT_TAG, throwable?.message.orEmpty(), throwable)
    }

    fun error(throwable: Throwable?, message: String) {
        Log.e(DEFAULT_TAG, message, throwable)
    }

    @JvmStatic
    fun tag(tag: String): TaggedLogger = TaggedLogger(tag)

    /** Logs under one tag. */
    class TaggedLogger(private val tag: String) {
        fun debug(message: String) {
            Log.d(tag, message)
        }

        fun info(message: String) {
            Log.i(tag, message)
        }

        fun error(message: String) {
            Log.e(tag, message)
        }
    }
}

/** The same logger under the name that version B's screens use. */
typealias Logger = AppLogger
