/*
 * Tracks whether the device has internet access and exposes it as LiveData. register reads the
 * active network's capabilities once to seed the value. It then registers a NetworkStateCallback
 * for internet-capable Wi-Fi, cellular, Ethernet or VPN networks. The isRegistered flag turns
 * repeated register calls into no-ops. unregister clears the flag and removes the callback,
 * logging instead of throwing if removal fails.
 */
package app.ads

import ad.callbacks.SdkCore
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import app.logging.Logger2
import app.strings.StringDecoder

object NetworkMonitor {

    /**
     * Starts as true, so observers read as online until register posts the measured state.
     */
    @JvmField
    val connectivityLive: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        // 初始值
        value = true
    }

    @JvmField
    var connectivityManager: ConnectivityManager? = null
    @JvmField
    var networkCallback: NetworkStateCallback? = null

    /**
     * Guards register against adding a second callback, and is set only after registration is
     * requested.
     */
    @JvmField
    var isRegistered = false

    fun register() {
        if (isRegistered) {
            return
        }
        connectivityManager =
            (SdkCore.getApplication().getSystemService(StringDecoder.decode("", "")) as ConnectivityManager)
        // 初始化网络状态
        val activeNetwork = connectivityManager?.activeNetwork
        // With no active network, capabilities stay null, and the state is reported as offline.
        val capabilities = if (activeNetwork != null) {
            connectivityManager?.getNetworkCapabilities(activeNetwork)
        } else {
            null
        }
        if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            // postValue delivers on the main thread later, so a read straight after register may
            // still see the previous value.
            connectivityLive.postValue(true)
        } else {
            connectivityLive.postValue(false)
        }
        // Multiple transport types match any one of them, while the internet capability is always
        // required.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .build()
        networkCallback = NetworkStateCallback()
        connectivityManager?.registerNetworkCallback(request, networkCallback!!)
        isRegistered = true
    }

    fun unregister() {
        val callback = networkCallback
        if (callback != null) {
            try {
                if (isRegistered) {
                    // The flag is dropped before the system call, so a failed removal still lets
                    // register run again with a fresh callback.
                    isRegistered = false
                    connectivityManager?.unregisterNetworkCallback(callback)
                }
            } catch (e: Exception) {
                Logger2.logDebugWithTag(
                    Logger2.TAG,
                    StringDecoder.decode("", "") + e.message
                )
            }
        }
    }
}
