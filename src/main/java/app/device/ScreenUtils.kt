/*
 * Measures the activity's window size across API levels and decides whether width over height
 * reaches about 9:16, logging the inputs either way. checkTallScreen calls both size getters and
 * treats a null activity or a zero dimension as a pass.
 */
package app.device

import strings.StringDecoder
import ad.callbacks.IntAppender
import ad.callbacks.StringBuilderResolver
import android.app.Activity
import android.content.res.Configuration
import android.os.Build

object ScreenUtils {
    fun getScreenHeight(activity: Activity): Int {
        // From API 30 the current window bounds are read; older versions use the deprecated
        // default display height, and getScreenWidth follows the same split.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = activity.windowManager.currentWindowMetrics
            val bounds = metrics.bounds
            bounds.height()
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.height
        }
    }

    fun getScreenWidth(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = activity.windowManager.currentWindowMetrics
            val bounds = metrics.bounds
            bounds.width()
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.width
        }
    }

    /**
     * Returns true when width / height exceeds 0.5622 (about 9:16 or wider),
     * and also when the activity is missing or its size reads as zero.
     */
    fun checkTallScreen(activity: Activity?): Boolean {
        if (activity == null) return true
        val w = getScreenWidth(activity)
        val h = getScreenHeight(activity)
        if (w == 0 || h == 0) return true
        // Orientation is only logged, not tested: 1080x1920 gives 0.5625 and passes, 720x1600
        // gives 0.45 and fails, and any landscape size has a ratio above 1 and passes.
        val ratio = w.toFloat() / h.toFloat()
        val portrait = activity.resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT
        // Both branches build the same message of orientation, width, height and ratio; only the
        // returned value differs.
        return if (ratio > 0.5622) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve("", "",
                    IntAppender.append("", "",
                        IntAppender.append("", "",
                            StringBuilder().append(StringDecoder.decode("", "")).append(portrait), w), h)
                        .append(StringDecoder.decode("", "")).append(ratio))
            )
            true
        } else {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve("", "",
                    IntAppender.append("", "",
                        IntAppender.append("", "",
                            StringBuilder().append(StringDecoder.decode("", "")).append(portrait), w), h)
                        .append(StringDecoder.decode("", "")).append(ratio))
            )
            false
        }
    }

}
