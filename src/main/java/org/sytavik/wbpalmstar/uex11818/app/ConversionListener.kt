/*
 * Receives AppsFlyer conversion and attribution callbacks, but all four overrides have empty
 * bodies, so every result and failure is dropped.
 */
package org.sytavik.wbpalmstar.uex11818.app

import com.appsflyer.AppsFlyerConversionListener

class ConversionListener : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(map: MutableMap<String, Any>) {
    }

    override fun onConversionDataFail(s: String) {
    }

    override fun onAppOpenAttribution(map: MutableMap<String, String>) {
    }

    override fun onAttributionFailure(s: String) {
    }
}
