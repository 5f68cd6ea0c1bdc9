package ss

import java.security.MessageDigest

/**
 * Passwords (login, fund) are sent as their MD5 digest, in lower-case hex, never as typed.
 */
object EncryptUtils {
    fun encrypt(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
