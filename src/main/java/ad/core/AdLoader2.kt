/*
 * Base class for ad loaders: subclasses load, bind and report readiness, and the base holds the
 * shared request state and a timeout countdown. reload calls loadAd again with pendingAdId and
 * listener, and startTimeout posts startCountdown to the main thread, which replaces the loader's
 * FinishTimer.
 */
package ad.core

import app.device.AppExecutor
import kotlin.math.roundToInt

abstract class AdLoader2{

    var adUnit: String =""

    var listener: AdReportTracker?=null


    /**
     * 加载广告
     * @param adId 广告ID
     * @param listener 回调监听
     */
    abstract fun loadAd(adId: String?, listener: AdReportTracker?)

    /**
     * 绑定新的广告单元ID
     * @param adId 广告位ID
     */
    abstract fun bindAdId(adId: String?)

    /**
     * 检查广告是否就绪
     * @return true 表示广告已准备好
     */
    abstract val isAdReady: Boolean


    var ecpm: Double = 0.0
    var timer: FinishTimer? = null
    var loadTime: Long = 0
    var loading: Boolean = false
    var pendingAdId: String?=null
    /**
     * 45 s by default. startCountdown passes this value to each new FinishTimer.
     */
    var timeoutMillis: Long = 45 * 1000L
    var floorPrice: Double=0.0
    var state = AdState.IDLE


    fun updateAdUnit(adUnit: String) {
        this.adUnit = adUnit
    }


    /**
     * Does nothing while pendingAdId is null.
     */
    open fun reload() {
        if (pendingAdId != null) {
            loadAd(pendingAdId, listener)
        }
    }


    fun startTimeout() {
        AppExecutor.runOnMainThread { startCountdown(this) }
    }

    fun updateState(state: AdState) {
        this.state = state
    }

    companion object {

        @JvmStatic
        fun toSeconds(millis: Long): Int {
            if (millis < 0) {
                return 0
            }
            return (millis / 1000.0).roundToInt()
        }

        @JvmStatic
        fun startCountdown(loader: AdLoader2) {

            // Cancelling first means only one timer per loader is counting down.
            if (loader.timer != null) {
                loader.timer!!.cancel()
            }
            loader.timer = FinishTimer(loader, loader.timeoutMillis)
            loader.timer!!.start()
        }
    }

}
