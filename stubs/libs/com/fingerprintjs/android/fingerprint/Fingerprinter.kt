// Stand-in for FingerprintJS Android (com.fingerprintjs.android:fingerprint), which no registry here
// serves. It gives the same kind of answer: a stable hex id of this device, hashed from the build's
// hardware and software properties and the ANDROID_ID, the same on every call.
package com.fingerprintjs.android.fingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

class Fingerprinter internal constructor(private val context: Context) {

    enum class Version { V_1, V_2, V_3, V_4, V_5, V_6 }

    @SuppressLint("HardwareIds")
    fun getFingerprint(version: Version, listener: (String) -> Unit) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val source = listOf(
            version.name, Build.MANUFACTURER, Build.MODEL, Build.BRAND, Build.DEVICE, Build.BOARD,
            Build.HARDWARE, Build.VERSION.SDK_INT.toString(), androidId
        ).joinToString("|")
        val digest = MessageDigest.getInstance("SHA-256").digest(source.toByteArray())
        listener(digest.joinToString("") { "%02x".format(it) })
    }
}

object FingerprinterFactory {
    @JvmStatic
    fun create(context: Context): Fingerprinter = Fingerprinter(context.applicationContext ?: context)
}
