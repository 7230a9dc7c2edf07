/*
 * Logs debug and error messages to Logcat only while SdkCore.debugMode is on, and null messages
 * are dropped. The one-argument overloads use the shared TAG.
 */
package app.util

import strings.StringDecoder
import ad.show.SdkCore
import android.util.Log

object EventLogger {
    @JvmField
    val TAG: String = StringDecoder.decode("","")

    /**
     * The two decoded results are discarded.
     */
    init {
        StringDecoder.decode("","")
        StringDecoder.decode("","")
    }

    @JvmStatic
    fun logDebug(msg: String?) {
        logDebug(TAG, msg)
    }

    @JvmStatic
    fun logError(msg: String?) {
        logError(TAG, msg)
    }

    @JvmStatic
    fun logDebug(tag: String, msg: String?) {
        if (SdkCore.debugMode && msg != null) Log.d(tag, msg, null)
    }

    @JvmStatic
    fun logError(tag: String, msg: String?) {
        if (SdkCore.debugMode && msg != null) Log.e(tag, msg, null)
    }
}
