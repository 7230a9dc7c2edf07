/*
 * Abstract native-ad loader that places its FrameLayout container on screen and runs a refresh
 * timer. updateLayout sizes and aligns the container from the screen dimensions, the two offsets
 * and the chosen position. startRefresh replaces any existing timer with a JobTimeout whose
 * polling loop runs on Dispatchers.Default; when the timer fires with a non-empty errorMessage, it
 * sets ready2 and calls retryLoad. pauseRefresh and resumeRefresh cancel and relaunch that same
 * timer's job, while stopRefresh throws the timer away. The companion's getFloorPrice reads a
 * double from the strategy that AdStrategyManager picks.
 */
package ad.display

import android.content.res.Configuration
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import com.evlaLin.mediation.sdk.enums.NativePosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder
import ad.show.MessageFormatter
import ad.show.SdkCore
import app.strategy.AdStrategyManager
import app.util.EventLogger
import app.util.JobTimeout
import app.util.pollingLoop
import app.util.ScreenUtil
import kotlin.reflect.KClass

abstract class NativeAd2 : AdLoader2() {
    var y = NativePosition.Bottom
    var offsetX = 0
    var offsetY = 0
    var container: FrameLayout? = null
    /**
     * Becomes true only when the refresh timer fires while errorMessage is non-empty, just before
     * retryLoad is called.
     */
    var ready2 = false
    /**
     * Null when no refresh is scheduled; pause keeps it so resume can relaunch it, and stop clears
     * it.
     */
    var refreshTimer: JobTimeout? = null

    abstract fun loadNative(adId: String)
    abstract fun destroy()

    fun updateLayout() {
        // The activity source depends on whether errorMessage matches a decoded constant; with no
        // activity, the method returns and leaves the layout untouched.
        val activity = if (errorMessage == StringDecoder.decode("", "")) {
            SdkCore.pendingActivityRef.get()
        } else {
            SdkCore.lastActivityRef.get() 
               ?: SdkCore.currentActivityRef.get()
        } ?: return
        // Returns when the container or its layout params are null.
        val lp2 = container?.layoutParams as FrameLayout.LayoutParams? ?: return
        val sw = ScreenUtil.getScreenWidth(activity)
        val sh = ScreenUtil.getScreenHeight(activity)
        // Landscape uses the full screen height as the width; portrait treats offsetX as pixels on
        // a 750-wide reference, e.g. width 1080 with offsetX 75 gives 1080 - 108 = 972.
        lp2.width = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 
            (sh * 1.0).toInt() else (sw - offsetX * sw / 750f).toInt()
        // Vertical offset is given relative to a 1334px-high reference screen
        val ox = ScreenUtil.getScreenHeight(activity) * offsetY / 1334
        when (y) {
            NativePosition.Bottom -> {
                // Only the bottom position uses a bottom margin; TOP and every other position
                // apply the offset as a top margin.
                lp2.bottomMargin = ox
                lp2.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            }
            NativePosition.TOP -> {
                lp2.topMargin = ox
                lp2.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }
            else -> {
                lp2.topMargin = ox
                lp2.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            }
        }
        // Assigning the params back makes the view lay itself out again with the new size and
        // margins.
        container?.layoutParams = lp2
    }

    fun pauseRefresh() {
        // The job is cancelled, but refreshTimer is kept, so resumeRefresh can start the same task
        // again.
        refreshTimer?.let { task ->
            val job = task.job
            if (job != null && job.isActive) {
                job.cancel()
                val rem = task.elapsedMillis
                val now = System.currentTimeMillis()
                task.elapsedMillis = System.currentTimeMillis() - now + rem
            }
            EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format("", "",
                StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)))
        }
    }

    fun resumeRefresh() {
        refreshTimer?.let { task ->
            if (task.job?.isActive != true) {
                System.currentTimeMillis()
                task.job = CoroutineScope(Dispatchers.Default).launch {
                    pollingLoop(task)
                }
            }
            EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format("", "",
                StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)))
        }
    }

    fun startRefresh() {
        // When errorMessage matches the decoded constant, no timer is scheduled and any existing
        // one is left as it is.
        if (StringDecoder.decode("", "") == errorMessage) {
            EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format("", "",
                StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)
                    .append(StringDecoder.decode("", "")).append(errorMessage)))
            return
        }
        EventLogger.logDebug(EventLogger.TAG,
            StringDecoder.decode("", "") + pendingAdId + StringDecoder.decode("", "") + "30000")
        // Cancelling first guarantees that at most one refresh timer and job belong to this ad.
        stopRefresh()
        refreshTimer = JobTimeout {
            // TextUtils.isEmpty is true for null as well as for an empty string, so both skip the
            // reload.
            if (!TextUtils.isEmpty(errorMessage)) {
                EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format("", "",
                    StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)))
                ready2 = true
                retryLoad()
            } else {
                EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format("", "",
                    StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)))
            }
        }
        // The new timer's polling loop runs in its own scope on the Default dispatcher, not tied
        // to any activity lifecycle.
        refreshTimer?.let { t ->
            if (t.job?.isActive != true) {
                System.currentTimeMillis()
                t.job = CoroutineScope(Dispatchers.Default).launch {
                    pollingLoop(t)
                }
            }
        }
    }

    fun stopRefresh() {
        // Both job and timer are nulled, so a later pauseRefresh or resumeRefresh does nothing
        // until startRefresh runs again; with no timer, nothing is logged.
        refreshTimer?.let { t ->
            t.job?.cancel()
            t.job = null
            refreshTimer = null
            EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format("", "",
                StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)))
        }
    }

    companion object {
    // Reads a numeric value from the strategy's ad conditions, falling back to 0.001
    fun getFloorPrice(): Double {
        val strategies = AdStrategyManager.strategies
        val p = AdStrategyManager.pickStrategy(StringDecoder.decode("", ""))
        // Without a picked strategy, the result stays 0.001.
        var best = 0.001
        if (p != null) {
            val key = StringDecoder.decode("", "")
            val adCond = p.ad_cond
            var number: Number = 0.001
            if (adCond.containsKey(key)) {
                try {
                    val v = adCond[key]
                    val type: KClass<*> = Double::class
                    // Only the Double branch runs here: numbers convert directly, strings are
                    // parsed, e.g. "0.05" gives 0.05, while "abc" or a non-numeric value keeps
                    // 0.001.
                    val res: Any? = when (type) {
                        Int::class -> when (v) {
                            is Number -> v.toInt()
                            is String -> v.toIntOrNull() ?: number
                            else -> number
                        }
                        Double::class -> when (v) {
                            is Number -> v.toDouble()
                            is String -> v.toDoubleOrNull() ?: number
                            else -> number
                        }
                        String::class -> v.toString().takeIf { it != StringDecoder.decode("", "") } ?: number
                        Boolean::class -> when (v) {
                            is Boolean -> v
                            is String -> v.toBooleanStrictOrNull() ?: number
                            else -> number
                        }
                        else -> v as? Double ?: number
                    }
                    number = res as Double
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            best = number.toDouble()
        }
        return best
    }
}

}
