package app.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** Pictures the server sends as base64 text (the picture codes of the login and register forms). */
object ImageDecoder {

    /** The picture, or null when the text is empty or no picture; a "data:...;base64," prefix is allowed. */
    fun decode(base64: String?): Bitmap? {
        if (base64.isNullOrBlank()) return null
        return try {
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
