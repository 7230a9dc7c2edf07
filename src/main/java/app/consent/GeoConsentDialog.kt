/*
 * Holds shared state and helpers for a location-based consent decision. These are the boolCallback
 * that IpLookupCallback answers after an IP lookup, an OkHttp client, the countryCodes list that
 * the lookup result is matched against, a fallback that reads the country from the device locale,
 * and a yes/no dialog that cannot be cancelled and reports the user's choice to a callback.
 */
package app.consent

import ad.callbacks.AdLoadCallback2
import ad.callbacks.ConsentCallback
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import com.evlaLin.mediation.sdk.bean.WCallback
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object GeoConsentDialog {

    var boolCallback: AdLoadCallback2? = null

    var dialogShown = false

    /**
     * Connect, write and read each time out after 30 seconds, and callTimeout also caps the whole
     * call at 30 seconds.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    val countryCodes = arrayOf(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    )

    fun getCountryCode(context: Application): String? {
        val locales = context.resources.configuration.locales
        return if (locales.size() > 0) {
            // The country is lowercased with Locale.ENGLISH so that a Turkish default locale
            // cannot change letters; a locale with no region yields an empty string, not null.
            locales[0].country.lowercase(Locale.ENGLISH)
        } else null
    }

    private fun onAcceptClicked(callback: WCallback, dialog: DialogInterface, which: Int) {
        callback.onCall(true)
        dialog.dismiss()
    }

    private fun onDenyClicked(callback: WCallback, dialog: DialogInterface, which: Int) {
        callback.onCall(false)
        dialog.dismiss()
    }

    fun showConsentDialog(activity: Activity, callback: ConsentCallback) {
        AlertDialog.Builder(activity)
            .setTitle("")
            .setMessage("")
            .setPositiveButton(
                ""
            ) { dialog, which ->
                onAcceptClicked(callback, dialog, which)
            }
            .setNegativeButton(
                ""
            ) { dialog, which ->
                onDenyClicked(callback, dialog, which)
            }
            .setCancelable(false)
            .create()
            .show()
    }
}
