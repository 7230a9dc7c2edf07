/*
 * Reacts to connectivity changes by keeping NetworkMonitor.networkState current and resuming SDK
 * work after reconnection. On a false-to-true change it uploads pending events. It then restores
 * the login session if no id is cached, or otherwise sends a session start guarded by
 * SessionGuard's lock, uploads again and polls config. Afterwards it retries the LevelPlay ad if
 * the adapter is not initialized. On loss it rechecks the active network and posts false only if
 * that network is not both connected and available.
 */
package app.strategy

import ad.show.SdkCore
import ads.levelplay.LevelPlayAdapter
import android.net.ConnectivityManager
import android.net.Network
import app.ads.LoginManager
import app.event.ConfigPoller
import app.event.EventReporter
import app.device.AppLogger
import app.util.KeyValueStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder as StringCipher

 class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // The `!!` throws if the state has no value yet. All reconnection work runs only when the
        // state was false, so repeated onAvailable calls while it is true do nothing.
        if (!NetworkMonitor.networkState.value!!) {
            NetworkMonitor.networkState.postValue(true)
            AppLogger.log(AppLogger.TAG, StringCipher.decode("", ""))
            //网络重新连接，上报失败信息
            EventReporter.scope.launch { EventReporter.loadAndUpload() }
            //网络重新连接后，如果没有session信息，就说明上次没有启动sdk,直接启动即可，如果有session信息，说明已经启动sdk，直接上报失败信息即可
            val eventIdCache = KeyValueStore.getString(StringCipher.decode("", ""), "")
            if (eventIdCache.isBlank()){//旧sessionid为空，说明之前就没有启动sdk
                CoroutineScope(Dispatchers.Main).launch {
                    LoginManager.restoreSession()
                }

            }else{//旧sessionid存在
                // The lock is shared with SessionStarter.startSession. The first caller sets it
                // before launching, so only one session-start event is sent and later callers only
                // log.
                val isStartSessionLock = SessionGuard.isStartSessionLock
                if (isStartSessionLock) {
                    AppLogger.log(AppLogger.TAG, StringCipher.decode("", ""))
                } else {
                    SessionGuard.isStartSessionLock = true
                    CoroutineScope(Dispatchers.Main).launch {
                        SessionStarter.reportEvent()
                    }
                }
                EventReporter.scope.launch { EventReporter.loadAndUpload() }
                EventReporter.scope.launch {
                    ConfigPoller()
                }
            }

            //网络重新连接，重新展示被阻断的广告
            val lpAdapter = LevelPlayAdapter
            // The blocked ad is retried only while the adapter reports not initialized, using the
            // current activity and the stored adLabel.
            if (!lpAdapter.initialized) {
                val activity = SdkCore.currentActivityRef.get()
                val id = lpAdapter.adLabel
                if (id.isNullOrBlank()) return
                // The activity reference may already be cleared, in which case no ad is shown.
                if (activity != null) {
                    lpAdapter.showAd(activity, id!!)
                }
            }
        }
    }

    override fun onLost(network: Network) {
        // onLost concerns one network, but another may still be active, so the active one is
        // checked before reporting offline.
        val connected =
            (SdkCore.requireApplication()
                .getSystemService(StringCipher.decode("", "")) as ConnectivityManager)
                .activeNetworkInfo?.isConnected == true
        if (connected) {
            val available =
                (SdkCore.requireApplication()
                    .getSystemService(StringCipher.decode("", "")) as ConnectivityManager)
                    .activeNetworkInfo?.isAvailable == true
            // Both checks must pass to keep the state true. For example, connected but not
            // available falls through to posting false.
            if (available) {
                AppLogger.log(AppLogger.TAG, StringCipher.decode("", ""))
                NetworkMonitor.networkState.postValue(true)
                return
            }
        }
        AppLogger.log(AppLogger.TAG, StringCipher.decode("", ""))
        NetworkMonitor.networkState.postValue(false)
    }

}
