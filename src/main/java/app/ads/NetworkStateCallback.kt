/*
 * Keeps NetworkMonitor.connectivityLive in step with the platform's network callbacks and restarts
 * pending work when the network returns. onAvailable acts only on a false-to-true change. It
 * notifies AdStrategyManager, then either restores the session when no token is stored or starts
 * token sync, strategy sync and event upload. Last, it shows a pending LevelPlayMediation ad if
 * mediation is not yet initialized. onLost checks the active network again before reporting false.
 */
package app.ads

import ad.callbacks.SdkCore
import android.net.ConnectivityManager
import android.net.Network
import app.ads.levelplay.LevelPlayMediation
import app.event2.EventUploader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 网络连接状态变化回调
 *
 * onAvailable: 网络恢复
 * onLost: 网络断开
 */
class NetworkStateCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        // Repeated onAvailable calls while connectivityLive is already true do nothing, because
        // isChanged is false.
        val isChanged = !NetworkMonitor.connectivityLive.value!!

        if (isChanged) {
            // postValue delivers the value on the main thread later, so a read right after this
            // may still return the old value.
            NetworkMonitor.connectivityLive.postValue(true)
            AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))

            AdStrategyManager.onNetworkRestored()

            val token = LoginManager.getStoragedToken()
            if (token.isBlank()) {
                // 没有保存的 token 时恢复会话
                LoginManager.restoreSession()
            } else {
                // 同步尚未进行时，用 token 启动协程；否则只记录日志
                if (!StrategyManager.isStrategyPending()) {
                    // The pending flag is set before launching, so a second onAvailable that
                    // arrives before the sync runs only logs instead of launching again.
                    StrategyManager.setStrategyPending()
                    CoroutineScope(Dispatchers.Main).launch {
                        TokenSyncCoroutine(token)
                    }
                } else {
                    AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))
                }
                // 触发后台策略同步
                AdStrategyManager.syncWithToken(token)
                // 触发事件同步
                EventUploader.startSync()
            }

            // A pending ad is shown only when mediation is not initialized, the weak reference
            // still holds an activity, and a non-blank position was recorded.
            if (!LevelPlayMediation.isInitialized()) {
                val activity = SdkCore.currentActivity.get()
                if (activity != null) {
                    val pendingPos = LevelPlayMediation.getPendingPosition()
                    if (!pendingPos.isNullOrBlank()) {
                        LevelPlayMediation.showPendingAd(activity, pendingPos)
                    }
                }
            }
        }
    }

    override fun onLost(network: Network) {
        val networkInfo = SdkCore.getApplication().getSystemService(sd("", "")) as ConnectivityManager
        // onLost reports the network that went away; if another active network is connected and
        // available, the state stays true.
        val isConnected = networkInfo.activeNetworkInfo?.isConnected == true

        if (isConnected) {
            val networkInfo2 = SdkCore.getApplication().getSystemService(sd("", "")) as ConnectivityManager
            val hasData = networkInfo2.activeNetworkInfo?.isAvailable == true
            if (hasData) {
                AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))
                NetworkMonitor.connectivityLive.postValue(true)
                return
            }
        }
        AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))
        NetworkMonitor.connectivityLive.postValue(false)
    }
}
