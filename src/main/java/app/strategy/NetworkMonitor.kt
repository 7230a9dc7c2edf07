/*
 * Tracks whether the device has an internet-capable network and exposes it as LiveData. register()
 * seeds networkState from the active network's current capabilities, then registers a
 * NetworkStateCallback for internet-capable Wi-Fi, cellular, ethernet or VPN networks. The
 * companion's fields keep the manager, the callback and the registered flag that register() and
 * unregister() share. Repeated register() calls do nothing until unregister() clears the flag.
 */
package app.strategy

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import app.device.AppLogger
import strings.StringDecoder as StringCipher
import ad.show.SdkCore

class NetworkMonitor {

    companion object {

        var connectivityManager: ConnectivityManager? = null

        /**
         * Set only after registerNetworkCallback returns, and cleared by unregister(); it blocks a
         * second registration.
         */
        var registered: Boolean = false

        var networkCallback: NetworkStateCallback? = null

        /** Whether a network with internet capability is available. */
        val networkState: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = true }

        fun register() {
            if (registered) return
            connectivityManager = SdkCore.requireApplication().getSystemService(
                StringCipher.decode("", "")
            ) as ConnectivityManager

            // activeNetwork is null when nothing is connected, so capabilities stay null and the
            // state is posted as false.
            val capabilities = connectivityManager?.activeNetwork?.let {
                connectivityManager?.getNetworkCapabilities(it)
            }

            if (capabilities != null && capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                )
            ) {
                // postValue delivers asynchronously and replaces the initial true, so observers
                // may briefly see true before the real state arrives.
                networkState.postValue(true)
            } else {
                networkState.postValue(false)
            }

            // Transport types in one request are alternatives, so any of the four transports
            // matches. The internet capability is always required.
            val request = NetworkRequest.Builder()
                // 网络具备Internet能力
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                // 使用WiFi
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                // 使用蜂窝数据网络
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .build()

            networkCallback = NetworkStateCallback()
            connectivityManager?.registerNetworkCallback(request, networkCallback!!)
            registered = true
        }

        fun unregister() {
            networkCallback?.let {
                try {
                    if (registered) {
                        // The flag is cleared before unregistering, so if the call throws, a later
                        // register() still proceeds.
                        registered = false
                        connectivityManager?.unregisterNetworkCallback(it)
                    }
                } catch (e: Exception) {
                    AppLogger.logDebug(StringCipher.decode("", "") + e.message)
                }
            }
        }
    }
}
