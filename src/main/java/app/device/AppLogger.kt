package app.device

import ad.callbacks.SdkCore
import android.util.Log
import strings.StringDecoder

object AppLogger {
    private val tag: String = StringDecoder.decode("", "")

    private val isDebugEnabled: Boolean
        get() = SdkCore.debugMode

    @JvmStatic
    fun logDebug(message: String?) {
        logDebugWithTag(tag, message)
    }

    @JvmStatic
    fun logError(message: String?) {
        logErrorWithTag(tag, message)
    }

    @JvmStatic
    fun logDebugWithTag(tag: String, message: String?) {
        if (isDebugEnabled && message != null) {
            Log.d(tag, message, null)
        }
    }

    @JvmStatic
    fun logErrorWithTag(tag: String, message: String?) {
        if (isDebugEnabled && message != null) {
            Log.e(tag, message, null)
        }
    }

    init {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }
}
