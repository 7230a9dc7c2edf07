/*
 * Abstract base for one ad loader: it holds the load state, readiness flag, last error text, the
 * ad id to retry, pricing fields and a timeout timer. Subclasses supply load, isLoading and
 * onLoadFailed. retryLoad calls load again with the stored pendingAdId and callback.
 * loadInBackground moves to the main thread, where startCountdown replaces any running
 * AutoFinishTimer with a new one built from timeoutMillis.
 */
package ad.display

import app.util.ThreadUtils
import kotlin.math.roundToInt

//广告加载器
 abstract class AdLoader2 {

    var timer: AutoFinishTimer? =null
    var callback: AdEventTracker? = null
    var ready: Boolean = false
    var errorMessage: String = ""
    var pendingAdId: String? = null
    var loadState:AdState = AdState.IDLE


    abstract fun load(adId: String, adTracker: AdEventTracker?)

    abstract fun isLoading():Boolean

    abstract fun onLoadFailed(adId: String)

    var expireTime:Long = 0

    @JvmField
    var ecpm:Double = 0.0

    //loader 的竞价金额
    var bidPrice:Double =0.0

    /**
     * Read only when startCountdown builds a timer, so a change takes effect at the next
     * countdown.
     */
    var timeoutMillis: Long = 45000L

    fun updateErrorMessage(message:String){
        this.errorMessage = message
    }

     open fun retryLoad() {
        // Does nothing while pendingAdId is null.
        pendingAdId?.let { adId ->
            load(adId, callback)
        }
    }

     fun loadInBackground() {
        // The countdown always starts on the main thread, whichever thread calls this.
        ThreadUtils.runOnMain { startCountdown(this)}
    }

     fun cancelTimer() {
        timer?.cancel()
    }

    fun updateLoadState(value:AdState) {
        loadState = value
    }



    companion object {
        fun startCountdown(adLoader2: AdLoader2) {
            // The old timer is cancelled first, so a restart leaves no earlier countdown running.
            adLoader2.timer?.cancel()
            adLoader2.timer = AutoFinishTimer(adLoader2,adLoader2.timeoutMillis).apply { start() }
        }
        //毫秒转秒
        fun toSeconds(millis: Long): Int {
            // Negative input is clamped to 0, then rounded half up: 1499 gives 1, 1500 gives 2,
            // and -200 gives 0.
            val safeMillis = if (millis < 0L) 0L else millis
            return (safeMillis / 1000.0).roundToInt()
        }
    }
}
