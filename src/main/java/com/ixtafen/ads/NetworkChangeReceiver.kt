/*
 * Handles broadcasts whose action contains the given filter text by refreshing networkConnected
 * from the active network and passing the result to every connectivity listener.
 */
package com.ixtafen.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

internal class NetworkChangeReceiver(
    private val actionFilter: String,
    private val connectivityManager: ConnectivityManager
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or an intent without an action is ignored.
        val action = intent?.action ?: return
        if (action.contains(actionFilter)) {
            val active = connectivityManager.activeNetworkInfo
            networkConnected = active != null && active.isConnected
            connectivityListeners.forEach { it(networkConnected) }
        }
    }
}
