/*
 * Reads the window's pixel size and decides whether its width-to-height ratio is above a fixed
 * threshold, logging the orientation, size and ratio. From API 30 the size comes from
 * currentWindowMetrics; earlier releases use the deprecated Display width and height.
 */
package app.util

import strings.StringDecoder
import ad.show.LogFormatter
import ad.show.MessageFormatter
import android.app.Activity
import android.content.res.Configuration
import android.os.Build

object ScreenUtil {

    fun getScreenHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = activity.windowManager.currentWindowMetrics
            return metrics.bounds.height()
        } else {
            return activity.windowManager.defaultDisplay.height
        }
    }

    fun getScreenWidth(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = activity.windowManager.currentWindowMetrics
            return metrics.bounds.width()
        } else {
            return activity.windowManager.defaultDisplay.width
        }
    }

    fun checkScreenRatio(activity: Activity?): Boolean {
        // A null activity or a zero dimension counts as passing, so the check never fails without
        // a real measurement.
        if (activity == null) {
            return true
        }
        val width = getScreenWidth(activity)
        val height = getScreenHeight(activity)
        if (width == 0 || height == 0) {
            return true
        }

        // Float division is needed here, because integer division would give 0 for any portrait
        // size.
        val ratio = width.toFloat() / height
            AppLogger.logDebug(
                AppLogger.TAG, MessageFormatter.buildMessage("", "",
                    LogFormatter.appendValue(
                        "", "",
                        LogFormatter.appendValue(
                            "", "",
                            StringBuilder().append(StringDecoder.decode("", "")).append(
                                activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                            ), width
                        ), height
                    ).append(StringDecoder.decode("", "")).append(ratio)))
        // Passes when width/height exceeds 0.5622. For example, 1080x1920 gives 0.5625 and passes,
        // while 1080x2400 gives 0.45 and fails. Landscape sizes give ratios above 1, so they
        // always pass.
        if (ratio > 0.5622) {
            return true
        } else {
            return false
        }
    }
}
