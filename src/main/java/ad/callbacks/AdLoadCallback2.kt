/*
 * Handles a one-time Boolean consent result. The first call logs the value and sets the shared
 * flag. It then either shows the consent dialog on the main thread (true) or marks consent handled
 * (false).
 */
package ad.callbacks

import android.app.Activity
import app.consent.AdManager
import app.device.Utils.AppExecutor
import app.device.Utils.AppLogger
import com.evlaLin.mediation.sdk.bean.WCallback
import kotlin.jvm.internal.Ref
import strings.StringDecoder

class AdLoadCallback2(
    private val handled: Ref.BooleanRef,
    private val activity: Activity,
) : WCallback<Boolean> {
    override fun onCall(data: Boolean) {
        // The flag is shared with whoever created this callback, so any repeated onCall returns
        // here without acting.
        if (handled.element) {
            return
        }
        AppLogger.d(StringDecoder.decode("", "") + data)
        handled.element = true
        if (data) {
            AppExecutor.runOnMainThread { Companion.showConsent(this.activity) }
        } else {
            AppHolder.markConsentHandled(true)
        }
    }

    companion object {
        @JvmStatic
        fun showConsent(activity: Activity?) {
            AdManager.GeoConsentDialog.showConsentDialog(activity, ConsentCallback())
        }
    }
}
