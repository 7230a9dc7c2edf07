/*
 * Runs the consent check when invoked. If AdStrategyManager says consent isn't required, it only
 * marks consent handled. Otherwise it installs a fresh AdLoadCallback2 as the dialog's callback
 * and calls it at once. The value passed is false when a stored MMKV flag is set, or else whether
 * the stored country code is in the dialog's country list.
 */
package ad.callbacks

import android.app.Activity
import app.ads.AdStrategyManager
import app.consent.AdManager
import app.device.Utils.AppLogger
import app.device.Utils.MmkvStorage
import kotlin.jvm.internal.Ref
import strings.StringDecoder

class ConsentGate(
    private val activity: Activity,
) : (Boolean) -> Boolean {
    override fun invoke(data: Boolean): Boolean {
        if (!AdStrategyManager.consentRequired) {
            AppLogger.d(StringDecoder.decode("", ""))
            AppHolder.markConsentHandled(true)
        } else {
            AppLogger.d(StringDecoder.decode("", ""))
            val handled = Ref.BooleanRef()
            AdManager.GeoConsentDialog.consentCallback = AdLoadCallback2(handled, activity)

            if (MmkvStorage.getBoolean(StringDecoder.decode("", ""), false)) {
                AdManager.GeoConsentDialog.consentCallback?.onCall(false)
            } else {
                val countryCode =
                    MmkvStorage.getString(StringDecoder.decode("", ""), "")
                AdManager.GeoConsentDialog.consentCallback?.onCall(
                    countryCode in AdManager.GeoConsentDialog.countryCodes
                )
            }
        }
        // The result is true on every path and the argument is never read.
        return true
    }
}
