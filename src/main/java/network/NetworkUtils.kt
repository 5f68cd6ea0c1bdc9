/*
 * Reports whether the active network claims internet access; isConnected runs the same check.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.appearance.ThemeManager

/** Whether the device is online now. */
object NetworkUtils {

    fun isNetworkAvailable(): Boolean {
        // If the connectivity service cannot be obtained, the device is treated as online.
        val manager = ThemeManager.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        // No active network, or no capabilities for it, counts as offline.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isConnected(): Boolean = isNetworkAvailable()
}
