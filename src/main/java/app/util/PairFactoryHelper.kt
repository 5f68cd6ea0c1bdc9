package app.util

import ss.EncryptUtils
import java.util.UUID

/**
 * The key pair an online-pay link carries: a fresh key and its check, the MD5 of the key and the
 * URL the link points at (the server recomputes it to accept the link).
 */
object PairFactoryHelper {
    fun create(url: String): Pair<String, String> {
        val key = UUID.randomUUID().toString().replace("-", "")
        return key to EncryptUtils.encrypt(key + url)
    }
}
