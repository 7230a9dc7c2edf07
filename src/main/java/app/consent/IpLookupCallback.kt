/*
 * Handles the response to an OkHttp IP-geolocation request, and each branch ends by answering
 * GeoConsentDialog.boolCallback with one boolean. A 200 response is parsed with a shared Gson into
 * IpInfo. When the code is 0 and a country abbreviation is present, the location fields are saved
 * to MmkvStorage, the lowercased abbreviation is hashed and set as an Adjust global partner
 * parameter, and the callback gets whether the province is in GeoConsentDialog.countryCodes. Every
 * other outcome hashes the device-locale country for Adjust instead and reports false.
 */
package app.consent

import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import app.device.AppLogger
import app.device.GsonUtils
import app.device.MmkvStorage
import app.purchase.Crypto
import com.adjust.sdk.Adjust
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.IpInfo
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import kotlin.text.Charsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class IpLookupCallback : Callback {

    /**
     * Network failures, cancellations and timeouts arrive here and count as a negative answer;
     * Adjust gets no country parameter on this path.
     */
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.logDebugWithTag(AppLogger.getTag(), "")
        GeoConsentDialog.boolCallback?.onCall(false)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (HttpURLConnection.HTTP_OK == response.code) {
            val bodyBytes = response.body!!.bytes()
            val message = String(bodyBytes, Charsets.UTF_8)

            var ipInfo: IpInfo? = null
            try {
                // Shared Gson instance, created lazily
                val gson: Gson = synchronized(GsonUtils::class.java) {
                    // Locking on the GsonUtils class stops concurrent callbacks from each creating
                    // their own instance.
                    if (GsonUtils.gson == null) {
                        GsonUtils.gson = GsonBuilder().create()
                    }
                    GsonUtils.gson!!
                }
                // Malformed JSON leaves ipInfo null, which sends control to the locale fallback
                // below.
                ipInfo = gson.fromJson(message, IpInfo::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }

            val logMessage = "" + ipInfo
            val tag = AppLogger.getTag()

            AppLogger.logDebugWithTag(tag, logMessage)

            // Code 0 is treated as a successful lookup; any other code falls back the same way as
            // a parse failure.
            if (ipInfo != null && ipInfo.getCode() == 0) {
                val data = ipInfo.getData()
                val nationNameEnAbbr = if (data != null) data.getNation_name_en_abbr() else null
                if (nationNameEnAbbr != null && !nationNameEnAbbr.isBlank()) {
                    val provinceKey = ""
                    val originalValue = ipInfo.getData().getProvince()
                    MmkvStorage.putString(provinceKey, originalValue)
                    MmkvStorage.putString("", nationNameEnAbbr)

                    MmkvStorage.putString("", ipInfo.getData().getNation())
                    MmkvStorage.putString("", ipInfo.getData().getIp_address())

                    // Lowercasing matches getCountryCode's output, so a country gives the same
                    // hash from the lookup or from the fallback; for example, "FR" from the
                    // service and an fr locale both hash "fr".
                    val lowercaseCode = nationNameEnAbbr.lowercase(Locale.ENGLISH)
                    val hashedCode = Crypto.hexDigest(lowercaseCode)
                    AppLogger.logDebugWithTag(tag,
                        StringAppender.appendResolved("", "",
                            StringAppender.appendResolved("", "", StringBuilder(), nationNameEnAbbr), hashedCode)
                            .append("")
                            .append(ipInfo.getData().getProvince())
                            .toString())

                    Adjust.addGlobalPartnerParameter("", hashedCode)
                    // The value tested is the stored province string, not the country
                    // abbreviation.
                    GeoConsentDialog.boolCallback?.onCall(GeoConsentDialog.countryCodes.contains(ipInfo.getData().getProvince()))
                } else {
                    val countryCode = GeoConsentDialog.getCountryCode(SdkCore.getApplication())
                    if (countryCode != null) {
                        Adjust.addGlobalPartnerParameter("", Crypto.hexDigest(countryCode))
                    }
                    GeoConsentDialog.boolCallback?.onCall(false)
                }
            } else {
                val countryCode = GeoConsentDialog.getCountryCode(SdkCore.getApplication())
                if (countryCode != null) {
                    Adjust.addGlobalPartnerParameter("", Crypto.hexDigest(countryCode))
                }
                GeoConsentDialog.boolCallback?.onCall(false)
            }
        } else {
            // Fall back to the device locale's country for Adjust
            AppLogger.logDebugWithTag(AppLogger.getTag(), "")
            val countryCode = GeoConsentDialog.getCountryCode(SdkCore.getApplication())
            if (countryCode != null) {
                Adjust.addGlobalPartnerParameter("", Crypto.hexDigest(countryCode))
            }
            GeoConsentDialog.boolCallback?.onCall(false)
        }
    }
}
