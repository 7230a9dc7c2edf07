/*
 * Debug-gated logging facade over android.util.Log. Every public method ends in one of three
 * writers (debug, error, warn), and each writer checks SdkCore.debugMode and drops null messages
 * before writing. Calls without a tag use the shared tag field. The many short aliases only
 * forward their arguments to those writers, and the AppLogger and Logger2 fields let callers reach
 * the same object through nested names.
 */
package app.device

import ad.show.SdkCore
import android.util.Log
import strings.StringDecoder

object AppLogger {
    @JvmField
    val tag: String = StringDecoder.decode("", "")

    @JvmField
    val TAG: String = tag

    /**
     * TAG and ADSDK_TAG hold the same string as tag, so messages logged under any of the three
     * names end up under one tag.
     */
    @JvmField
    val ADSDK_TAG: String = tag

    // nested names callers write: Logs.AppLogger.TAG, Sdk.Logger2.logDebug(...)
    @JvmField
    val AppLogger = this

    @JvmField
    val Logger2 = this

    /**
     * This is read on every call rather than cached, so a change to SdkCore.debugMode takes effect
     * from the next message onward.
     */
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
        // With debug mode off nothing is written, errors included, and a null message is skipped
        // rather than logged as an empty line.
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

    @JvmStatic
    fun getTag(): String = tag

    // the tag-first forms and short names callers use
    @JvmStatic
    fun logDebug(tag: String, message: String?) = logDebugWithTag(tag, message)

    @JvmStatic
    fun logError(tag: String, message: String?) = logErrorWithTag(tag, message)

    @JvmStatic
    fun d(message: String?) = logDebug(message)

    @JvmStatic
    fun d(tag: String, message: String?) = logDebugWithTag(tag, message)

    @JvmStatic
    fun e(tag: String, message: String?) = logErrorWithTag(tag, message)

    @JvmStatic
    fun log(tag: String, message: String?) = logDebugWithTag(tag, message)

    @JvmStatic
    fun debug(tag: String, message: String?) = logDebugWithTag(tag, message)

    @JvmStatic
    fun error(tag: String, message: String?) = logErrorWithTag(tag, message)

    @JvmStatic
    fun logWarnWithTag(tag: String, message: String?) {
        if (isDebugEnabled && message != null) {
            Log.w(tag, message, null)
        }
    }

    @JvmStatic
    fun logDebugTagged(tag: String, message: String?) = logDebugWithTag(tag, message)

    @JvmStatic
    fun logErrorTagged(tag: String, message: String?) = logErrorWithTag(tag, message)

    init {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }
}
