/*
 * Holds shared consent helpers: one OkHttpClient with fixed timeouts, a table of decoded strings,
 * a country lookup based on locale, and a yes/no dialog that cannot be dismissed. Each dialog
 * button goes through onPositiveClick or onNegativeClick. These report true or false to the store
 * as a callback and then close the dialog.
 */
package app.consent

import strings.StringDecoder

import ad.show.ConsentResultCallback
import ad.show.PurchaseStore

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface

import com.evlaLin.mediation.sdk.bean.WCallback

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object AppUtil {

    var flag = false

    var resultCallback: ConsentResultCallback? = null

    /**
     * Each phase is capped at 30 seconds, and callTimeout caps the whole call at 30 seconds too,
     * retries included, so a slow connect leaves less time for reading.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    val lookupStrings = arrayOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    )

    /**
     * Returns the region of the first configured locale, or null when the list is empty; a locale
     * with no region yields an empty string, not null.
     */
    fun getCountryCode(application: Application): String? {
        val associationIds = application.resources.configuration.locales
        return if (associationIds.size() > 0) {
            val locale = associationIds[0]!!
            // Lowercasing under English rules keeps the result the same whatever the device's
            // default locale, so "US" becomes "us".
            locale.country.lowercase(Locale.ENGLISH)
        } else {
            null
        }
    }

    fun onPositiveClick(callback: WCallback<Any?>, di: DialogInterface, i: Int) {
        callback.onCall(true)
        di.dismiss()
    }

    fun onNegativeClick(callback: WCallback<Any?>, di: DialogInterface, i: Int) {
        callback.onCall(false)
        di.dismiss()
    }

    fun showConsentDialog(activity: Activity, store: PurchaseStore) {
        val callback = store
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(StringDecoder.decode("", ""))
        builder.setMessage(StringDecoder.decode("", ""))
        builder.setPositiveButton(StringDecoder.decode("", "")) { dialog, which ->
            onPositiveClick(callback, dialog, which)
        }
        builder.setNegativeButton(StringDecoder.decode("", "")) { dialog, which ->
            onNegativeClick(callback, dialog, which)
        }
        // Back presses and outside taps cannot close it, so the callback is only reached through
        // one of the two buttons.
        builder.setCancelable(false)
        builder.create().show()
    }
}
