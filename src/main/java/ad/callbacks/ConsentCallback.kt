/*
 * Applies a consent answer. It logs the value, passes it to LevelPlay as metadata, sets AdSettings
 * data processing options and writes a string into the default shared preferences. It then records
 * in AppHolder and MMKV that consent was handled. True clears the processing options. False sets
 * three options, the third chosen from a stored MMKV string.
 */
package ad.callbacks

import android.preference.PreferenceManager
import app.device.Utils.AppLogger
import app.device.Utils.MmkvStorage
import com.facebook.ads.AdSettings
import com.unity3d.mediation.LevelPlay
import com.evlaLin.mediation.sdk.bean.WCallback
import strings.StringDecoder

class ConsentCallback : WCallback<Boolean> {
    override fun onCall(data: Boolean) {
        AppLogger.d(StringDecoder.decode("", "") + data)
        LevelPlay.setMetaData(
            StringDecoder.decode("", ""),
            data.toString()
        )
        val context = AppHolder.getAppContext()
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        if (data) {
            AdSettings.setDataProcessingOptions(arrayOf())
            sp.edit()
                .putString(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                .apply()
        } else {
            val firstOption = StringDecoder.decode("", "")
            val secondOption = StringDecoder.decode("", "")
            AdSettings.setDataProcessingOptions(
                arrayOf(
                    firstOption,
                    secondOption,
                    when (MmkvStorage.getString(StringDecoder.decode("", ""), "")) {
                        StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                        StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                        StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                        StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                        StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                        StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                        StringDecoder.decode("", "") -> StringDecoder.decode("", "")
                        else -> StringDecoder.decode("", "")
                    },
                )
            )
            // The preference written here differs from the true branch only in its decoded value,
            // so the stored string reflects which answer was given.
            sp.edit()
                .putString(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                .apply()
        }

        // Both branches reach these two writes, so consent is marked handled and the MMKV flag is
        // set to true whatever the answer was.
        AppHolder.markConsentHandled(true)
        MmkvStorage.putBoolean(StringDecoder.decode("", ""), true)
    }
}
