/*
 * Reports whether the device has a usable network and whether that network is Wi-Fi, asking the
 * system ConnectivityManager anew on every call with nothing cached. From API 23 both checks look
 * at the transports of the active network. On older versions they fall back to the deprecated
 * NetworkInfo connection state.
 */
package ch.abacus.android.deepscan.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class AbaNetworkHelper(private val context: Context) {

    fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no active network the result is false, and capabilities are never queried.
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network)
            if (capabilities != null) {
                // Only these four transports count, so an active network whose capabilities list
                // none of them yields false.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return true
                }
            }
        } else {
            // Below API 23 a missing active network info means offline; otherwise its connected
            // flag decides.
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null) {
                return activeNetwork.isConnected
            }
        }
        return false
    }

    fun isWifiNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return false
            val capabilities = cm.getNetworkCapabilities(network)
            return if (capabilities != null) {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } else {
                false
            }
        }

        // On older versions this reads the Wi-Fi network's own connected state, whether or not it
        // is the active network.
        val wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifi != null) {
            return wifi.isConnected
        }
        return false
    }
}
