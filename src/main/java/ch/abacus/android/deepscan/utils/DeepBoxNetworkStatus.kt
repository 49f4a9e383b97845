/*
 * Registers a caller's callback for changes of the device's default network.
 */
package ch.abacus.android.deepscan.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Hands the system's default-network changes to a callback, so onAvailable/onLost reach the
 * screen that registered it.
 */
class DeepBoxNetworkStatus(private val context: Context) {

    fun setupConnectivityManager(networkCallback: ConnectivityManager.NetworkCallback) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Registering the same callback object twice throws IllegalArgumentException.
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }
}
