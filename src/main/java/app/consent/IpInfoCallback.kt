/*
 * Handles the OkHttp response from an IP lookup by parsing the body with Gson into an IpInfo, then
 * reporting a boolean through AppUtil.resultCallback. If the lookup succeeds and has a non-blank
 * country abbreviation, it stores the province, the abbreviation, the nation and the IP address in
 * KeyValueStore. It then sends a hex digest of the lowercased abbreviation to Adjust as a global
 * partner parameter and reports whether the province is in lookupStrings. Every response-side
 * failure (non-200 status, missing body, unparsable JSON, nonzero code, blank abbreviation)
 * instead sends a digest of getCountryCode's result, when there is one, and reports false. A null
 * resultCallback silently drops the result.
 */
package app.consent

import strings.StringDecoder as StringDecoder2
import ad.show.SdkCore
import ad.show.StringAppender
import app.device.AppLogger
import app.util.JsonUtils
import app.util.KeyValueStore
import app.consent.AppUtil.getCountryCode
import app.consent.AppUtil.lookupStrings
import app.consent.AppUtil.resultCallback
import app.purchase.Crypto
import com.adjust.sdk.Adjust
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale

internal class IpInfoCallback : Callback {
    /**
     * A network error only reports false; unlike the response failures below, no fallback country
     * parameter is sent to Adjust.
     */
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.log(AppLogger.TAG, StringDecoder2.decode("", ""))
        resultCallback?.onCall(false)
        return
    }

    override fun onResponse(call: Call, response: Response) {
        // Only status 200 exactly counts as success, so other 2xx codes such as 204 take the else
        // branch.
        if (HttpURLConnection.HTTP_OK == response.code) {
            val data = response.body
            if (null != data) {
                val info = data.bytes()
                if (null != info) {
                    val ipInfo: com.evlaLin.mediation.sdk.bean.IpInfo?
                    val str = String(info)
                    ipInfo = try {
                        // Lazily create the shared Gson instance
                        val gson = synchronized(JsonUtils::class.java) {
                            if (JsonUtils.gson == null) {
                                JsonUtils.gson = GsonBuilder().create()
                            }
                            JsonUtils.gson
                        }
                        // A JsonSyntaxException becomes null instead of propagating, so malformed
                        // JSON ends in the same default-country path as a failed lookup.
                        gson.fromJson(str, com.evlaLin.mediation.sdk.bean.IpInfo::class.java)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        null
                    }
                    AppLogger.log(AppLogger.TAG, StringDecoder2.decode("", "") + ipInfo)
                    // Here a code of 0 is the only value treated as a successful lookup; anything
                    // else falls back to the device country.
                    if (null == ipInfo || ipInfo.code != 0) {
                        // 设置一个默认的国家码
                        getCountryCode(SdkCore.requireApplication())?.let {
                            Adjust.addGlobalPartnerParameter(StringDecoder2.decode("", ""), Crypto.hexDigest(it))
                        }
                        resultCallback?.onCall(false)
                    } else {
                        // A null data object makes iso null, which isNullOrBlank sends to the same
                        // fallback as an empty abbreviation.
                        val iso = ipInfo.data?.nation_name_en_abbr
                        if (iso.isNullOrBlank()) {
                            // 设置一个默认的国家码
                            getCountryCode(SdkCore.requireApplication())?.let {
                                Adjust.addGlobalPartnerParameter(StringDecoder2.decode("", ""), Crypto.hexDigest(it))
                            }
                            resultCallback?.onCall(false)
                        } else {
                            // The lookup values are stored before Adjust is updated and before the
                            // callback fires, so a listener reacting to the result can already
                            // read them.
                            KeyValueStore.putString(
                                StringDecoder2.decode("", ""),
                                ipInfo.data.province
                            )
                            KeyValueStore.putString(StringDecoder2.decode("", ""), iso)
                            KeyValueStore.putString(
                                StringDecoder2.decode("", ""),
                                ipInfo.data.nation
                            )
                            KeyValueStore.putString(
                                StringDecoder2.decode("", ""),
                                ipInfo.data.ip_address
                            )
                            // Lowercasing with Locale.ENGLISH makes "US" and "us" produce the same
                            // digest on every device locale, while the stored abbreviation above
                            // keeps its original case.
                            val isoMd5 = Crypto.hexDigest(iso.lowercase(Locale.ENGLISH))
                            AppLogger.log(
                                AppLogger.TAG,
                                StringAppender.append(
                                    "", "",
                                    StringAppender.append("", "", StringBuilder(), iso), isoMd5
                                )
                                    .append(StringDecoder2.decode("", ""))
                                    .append(ipInfo.data.province).toString()
                            )
                            Adjust.addGlobalPartnerParameter(StringDecoder2.decode("", ""), isoMd5)
                            // The result is true only when the province string appears in
                            // lookupStrings; any other province, including one not listed, reports
                            // false.
                            resultCallback?.onCall(
                                lookupStrings.contains(ipInfo.data.province)
                            )
                        }
                    }
                    // Returning here skips the default-country fallback below, which is meant only
                    // for a null body or null bytes.
                    return
                }
            }
            // 设置一个默认的国家码
            getCountryCode(SdkCore.requireApplication())?.let {
                Adjust.addGlobalPartnerParameter(StringDecoder2.decode("", ""), Crypto.hexDigest(it))
            }
            resultCallback?.onCall(false)
        } else {
            // Any non-200 status is logged and then handled like a failed lookup.
            AppLogger.log(AppLogger.TAG, StringDecoder2.decode("", ""))
            // 设置一个默认的国家码
            getCountryCode(SdkCore.requireApplication())?.let {
                Adjust.addGlobalPartnerParameter(StringDecoder2.decode("", ""), Crypto.hexDigest(it))
            }
            resultCallback?.onCall(false)
        }
    }
}
