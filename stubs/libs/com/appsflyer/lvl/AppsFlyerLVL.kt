// Stand-in for AppsFlyer's licence-verification add-on (com.appsflyer.lvl), which no registry here
// serves. The AppsFlyer SDK links against it (its classes fail to load on the JVM without it) and
// calls it only inside a try. A licence check is not rebuilt: this one always refuses.
package com.appsflyer.lvl

import android.content.Context

object AppsFlyerLVL {

    interface resultListener {
        fun onLvlResult(signedData: String?, signature: String?)
        fun onLvlFailure(e: Exception)
    }

    @JvmStatic
    fun checkLicense(nonce: Long, context: Context, listener: resultListener) {
        listener.onLvlFailure(Exception("no licence service"))
    }
}
