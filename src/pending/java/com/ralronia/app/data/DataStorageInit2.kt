package com.ralronia.app.data

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

private class DataStorageInit2(
    private val cm: ConnectivityManager,
) : ConnectivityManager.NetworkCallback() {
    /**
     * Both capability changes and loss of a network call refresh with the same manager.
     */
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = refresh(cm)
    override fun onLost(network: Network) = refresh(cm)
}
