/*
 * Applies third-party login settings from a channel config. For each enabled row, channel "1"
 * stores a Google app id, and channel "2" stores the Facebook app id and client token and
 * initialises the Facebook SDK. Disabled rows and other channel values are skipped, and a null row
 * list does nothing. Rows are handled in list order.
 */
package app.account

import app.appearance.ThemeManager
import com.facebook.FacebookSdk

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.GetThirdLoginChannelConfigOutput

class ThirdLoginConfigApplier {
    suspend fun invokeWithChannelConfig(config: GetThirdLoginChannelConfigOutput) {
        config.rows?.forEach { row ->
            if (row.isEnable) {
                when (row.thirdChannel) {
                    "1" -> AppConfigManager.setGoogleAppId(row.appId)
                    "2" -> {
                        // Both values are stored even when null or empty; only the FacebookSdk calls need
                        // both present.
                        AppConfigManager.setFbAppId(row.appId)
                        AppConfigManager.setFbClientToken(row.clientToken)
                        // For example, an app id with an empty client token stores both values but
                        // skips SDK initialisation.
                        if (!row.appId.isNullOrEmpty() && !row.clientToken.isNullOrEmpty()) {
                            // Any exception from the SDK calls is swallowed, so the remaining rows
                            // are still applied.
                            try {
                                FacebookSdk.setApplicationId(row.appId ?: "")
                                FacebookSdk.setClientToken(row.clientToken ?: "")
                                FacebookSdk.sdkInitialize(ThemeManager.context)
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
            }
        }
    }
}
