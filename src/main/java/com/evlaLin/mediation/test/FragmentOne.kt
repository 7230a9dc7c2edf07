/*
 * Builds a diagnostic screen that fills a fixed layout with facts about the host app and the
 * mediation SDK's loaded configuration. onViewCreated does all the work once the view exists, and
 * only while the fragment has a context. It probes for classes by reflection, reads package
 * details, scans the APK, and then, if SdkCore.loadSdkConfig returns a config, shows its tokens,
 * keys and ad positions. Stateless companion helpers back the copy buttons and two actions that
 * either store the edited attribution fields in MmkvStorage or blank them and reload the fields
 * from EvlaLinSdk.
 */
package com.evlaLin.mediation.test

import strings.StringDecoder

import ad.show.SdkCore
import ad.callbacks.StringAppender

import app.device.ApkEntryChecker
import app.device.AppInfoUtils
import app.device.AppLogger
import app.device.DeviceIds
import app.device.ElfScanner
import app.device.GsonUtils
import app.device.MmkvStorage

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.facebook.FacebookSdk
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdPosBean
import com.evlaLin.mediation.sdk.bean.SDKConfig

/**
 * Keeps no fields of its own, so every value is read afresh each time the view is created.
 */
class FragmentOne : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself; attaching
     * here would add it a second time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.wsdk_fragment_one, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the fragment has no context, nothing below runs and every view keeps its layout
        // default.
        context?.let {
            // Returns false and logs when Class.forName throws an Exception; Errors such as a
            // failed static initializer are not caught and still propagate.
            fun hasClass(name: String): Boolean = try {
                Class.forName(name)
                true
            } catch (ignore: Exception) {
                AppLogger.e(AppLogger.TAG, StringDecoder.decode("", ""))
                false
            }
            // The && short-circuits, so the second class is probed only if the first loads, and
            // both must load for true.
            val hasApplovinClass =
                hasClass(StringDecoder.decode("", "")) && hasClass(StringDecoder.decode("", ""))
            AppLogger.d(AppLogger.TAG, StringDecoder.decode("", "") + hasApplovinClass)
            // Each !! throws if the id is missing from the inflated layout.
            view.findViewById<TextView>(R.id.tv_ad_appic_status)!!.text =
                if (hasApplovinClass) {
                    StringDecoder.decode("", "")
                } else {
                    StringDecoder.decode("", "")
                }
            view.findViewById<TextView>(R.id.tv_sdk_version)!!.text = EvlaLinSdk.getSDKVersionName(it)
            view.findViewById<TextView>(R.id.tv_app_name)!!.text = AppInfoUtils.getAppName(it)
            // versionName is null when the package lookup fails, and the concatenation below then
            // prints it literally, e.g. version code 42 gives "null(42)".
            val versionName = try {
                it.packageManager.getPackageInfo(it.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
            view.findViewById<TextView>(R.id.tv_app_version)!!.text = versionName + "(" + AppInfoUtils.getVersionCode(it) + ")"
            view.findViewById<TextView>(R.id.tv_package)!!.text = it.packageName
            // The listener captures the context rather than the fragment, so the companion helper
            // needs no fragment reference.
            view.findViewById<Button>(R.id.bt_package_copy)!!.setOnClickListener { _ ->
                copyPackageName(it)
            }
            view.findViewById<TextView>(R.id.tv_app_size)!!.text = AppInfoUtils.getApkSizeMb(it).toString() + StringDecoder.decode("", "")
            // Each of four APK directory entries is checked in turn, and matches are collected in
            // that order; the list's toString gives e.g. "[a, b]" for two matches, or "[]" for
            // none.
            view.findViewById<TextView>(R.id.tv_app_arch)!!.text = mutableListOf<String>().apply {
                if (ApkEntryChecker.hasApkDirEntry(it, StringDecoder.decode("", ""))) add(StringDecoder.decode("", ""))
                if (ApkEntryChecker.hasApkDirEntry(it, StringDecoder.decode("", ""))) add(StringDecoder.decode("", ""))
                if (ApkEntryChecker.hasApkDirEntry(it, StringDecoder.decode("", ""))) add(StringDecoder.decode("", ""))
                if (ApkEntryChecker.hasApkDirEntry(it, StringDecoder.decode("", ""))) add(StringDecoder.decode("", ""))
            }.toString()
            // An empty queue from the scan takes the first branch; otherwise every queued entry is
            // logged as an error with its value looked up in apkInfo.index.
            val apkInfo = ElfScanner.scanApk(it)
            if (apkInfo.queue.isEmpty()) {
                AppLogger.d(AppLogger.TAG, StringDecoder.decode("", ""))
                view.findViewById<TextView>(R.id.tv_app_16_page_size)!!.text = StringDecoder.decode("", "")
            } else {
                AppLogger.e(AppLogger.TAG, StringDecoder.decode("", ""))
                // Inside forEach, it is the queue element, not the context, which it shadows here.
                apkInfo.queue.forEach { AppLogger.e(AppLogger.TAG, StringAppender.appendDecoded("", "", StringBuilder(), it).append(StringDecoder.decode("", "")).append(apkInfo.index[it]).toString()) }
                // The queue's own list string is appended after a decoded prefix, followed by a
                // closing parenthesis.
                view.findViewById<TextView>(R.id.tv_app_16_page_size)!!.text = StringDecoder.decode("", "") + "${apkInfo.queue})"
            }
            view.findViewById<TextView>(R.id.tv_app_target)!!.text = AppInfoUtils.getTargetSdkVersion(it).toString()
            view.findViewById<TextView>(R.id.tv_app_min)!!.text = AppInfoUtils.getMinSdkVersion(it).toString()
            // This field shows fixed decoded text, not a value read from the app.
            view.findViewById<TextView>(R.id.tv_app_compile)!!.text = StringDecoder.decode("", "")
            // Inside apply, text targets this TextView, while the copy button is looked up on the
            // outer view; copyGaid reads the id again at click time.
            view.findViewById<TextView>(R.id.tv_gaid)!!.apply {
                text = DeviceIds.getDeviceId()
                view.findViewById<Button>(R.id.tv_gaid_copy)!!.setOnClickListener { _ ->
                    copyGaid(it)
                }
            }
            // A null config skips the whole SDK section, leaving those views at their defaults.
            SdkCore.loadSdkConfig()?.let { sdkConfig ->
                // ====================== SDK初始化数据 ========================
                view.findViewById<TextView>(R.id.tv_sdk_sign)!!.text = sdkConfig.sdk_sign.joinToString("\n\n") { it }
                view.findViewById<Button>(R.id.bt_copy_sdk_config)!!.setOnClickListener { _ ->
                    copySdkConfig(it, sdkConfig)
                }
                view.findViewById<TextView>(R.id.tv_platform_id)!!.text = sdkConfig.sdk_app_id
                view.findViewById<Button>(R.id.bt_app_id_copy)!!.setOnClickListener { _ ->
                    copySdkAppId(it, sdkConfig)
                }
                // =========================== Thinking / adjust ===================================
                view.findViewById<TextView>(R.id.tv_ta_app_id)!!.text = sdkConfig.ta_config?.app_id
                view.findViewById<TextView>(R.id.tv_ta_url)!!.text = sdkConfig.ta_config?.server_url
                view.findViewById<TextView>(R.id.tv_adjust_app_token)!!.text = sdkConfig.adjust_config.app_token
                view.findViewById<TextView>(R.id.tv_adjust_iap_token)!!.text = sdkConfig.adjust_config.sdk_iap_revenue_token
                // The attribution arrives through a callback, which passes it together with this
                // view to showAdjustAttribution.
                Adjust.getAttribution {
                    showAdjustAttribution(view, it)
                }
                // The fix and recover buttons act on the same four EditTexts that
                // showAdjustAttribution fills.
                view.findViewById<Button>(R.id.bt_fix_adjust_info)!!.setOnClickListener { _ ->
                    fixAdjustInfo(view)
                }
                view.findViewById<Button>(R.id.bt_recovery_adjust_info)!!.setOnClickListener { _ ->
                    recoverAdjustInfo(view)
                }
                // =========================== Facebook ===================================
                view.findViewById<TextView>(R.id.tv_fb_status)!!.text = if (FacebookSdk.isInitialized()) StringDecoder.decode("", "") else StringDecoder.decode("", "")
                view.findViewById<TextView>(R.id.tv_fb_appid)!!.text = AppInfoUtils.getMetaDataString(it, StringDecoder.decode("", ""))
                view.findViewById<TextView>(R.id.tv_fb_scheme)!!.text = AppInfoUtils.getMetaDataString(it, StringDecoder.decode("", ""))
                view.findViewById<TextView>(R.id.tv_fb_client_token)!!.text = AppInfoUtils.getMetaDataString(it, StringDecoder.decode("", ""))
                // =========================== Applovin ===================================
                // ads_key
                view.findViewById<TextView>(R.id.tv_is_app_id)!!.text = sdkConfig.ad_config.is_appKey
                view.findViewById<TextView>(R.id.tv_max_sdk_key)!!.text = sdkConfig.ad_config.max_appKey
                view.findViewById<TextView>(R.id.tv_max_review_key)!!.text = sdkConfig.ad_config.max_review_api_key
                // Admob
                view.findViewById<TextView>(R.id.tv_admob_appid)!!.text = AppInfoUtils.getMetaDataString(it, StringDecoder.decode("", ""))
                // reward_pos
                view.findViewById<TextView>(R.id.tv_ad_rv_pos)!!.text = sdkConfig.ad_config.rewardIds?.joinToString(
                    separator = StringDecoder.decode("", ""), transform = ::formatRewardPos
                ) ?: ""
                // inter_pos
                view.findViewById<TextView>(R.id.tv_ad_inter_pos)!!.text = sdkConfig.ad_config.interIds?.joinToString(
                    separator = StringDecoder.decode("", ""), transform = ::formatInterPos
                ) ?: ""
                // splash_pos
                view.findViewById<TextView>(R.id.tv_ad_splash_pos)!!.text = sdkConfig.ad_config.splashIds?.joinToString(
                    separator = StringDecoder.decode("", ""), transform = ::formatSplashPos
                ) ?: ""
                // banner_pos
                view.findViewById<TextView>(R.id.tv_ad_banner_pos)!!.text = sdkConfig.ad_config.bannerIds?.joinToString(
                    separator = StringDecoder.decode("", ""), transform = ::formatBannerPos
                ) ?: ""
                // native_pos
                view.findViewById<TextView>(R.id.tv_ad_native_pos)!!.text = sdkConfig.ad_config.nativeIds?.joinToString(
                    separator = StringDecoder.decode("", ""), transform = ::formatNativePos
                ) ?: ""

            }
        }
    }

    /**
     * Helpers take the context or view as a parameter, so the click listeners never hold the
     * fragment itself.
     */
    companion object {
        private fun copyGaid(context: Context) {
            context.also {
                // A null device id is copied as an empty string.
                AppInfoUtils.copyToClipboard(it, StringDecoder.decode("", ""), DeviceIds.getDeviceId() ?: "")
            }
        }

        /**
         * All five formatters produce the same "ad_pos(ad_type)" form, one per ad list.
         */
        private fun formatRewardPos(pos: AdPosBean): CharSequence = "${pos.ad_pos}(${pos.ad_type})"

        private fun formatInterPos(pos: AdPosBean): CharSequence = "${pos.ad_pos}(${pos.ad_type})"

        private fun formatSplashPos(pos: AdPosBean): CharSequence = "${pos.ad_pos}(${pos.ad_type})"

        private fun formatBannerPos(pos: AdPosBean): CharSequence = "${pos.ad_pos}(${pos.ad_type})"

        private fun formatNativePos(pos: AdPosBean): CharSequence = "${pos.ad_pos}(${pos.ad_type})"

        private fun copyPackageName(context: Context) {
            context.also {
                AppInfoUtils.copyToClipboard(it, StringDecoder.decode("", ""), it.packageName)
            }
        }

        private fun copySdkAppId(context: Context, sdkConfig: SDKConfig) {
            context.also {
                AppInfoUtils.copyToClipboard(it, StringDecoder.decode("", ""), sdkConfig.sdk_app_id)
            }
        }


        /**
         * If GsonUtils.toJson returns null, an empty string is copied instead.
         */
        private fun copySdkConfig(context: Context, sdkConfig: SDKConfig) {
            context.also {
                AppInfoUtils.copyToClipboard(it, StringDecoder.decode("", ""), GsonUtils.toJson(sdkConfig) ?: "")
            }
        }

        /**
         * Writes an empty string under four decoded keys and only then refills the fields. The
         * getters are therefore read after the stored values are blanked, and the fields show what
         * they return at that point.
         */
        private fun recoverAdjustInfo(view: View) {
            MmkvStorage.putString(StringDecoder.decode("", ""), "")
            MmkvStorage.putString(StringDecoder.decode("", ""), "")
            MmkvStorage.putString(StringDecoder.decode("", ""), "")
            MmkvStorage.putString(StringDecoder.decode("", ""), "")
            view.findViewById<EditText>(R.id.et_adjust_network)!!.setText(EvlaLinSdk.getNetwork())
            view.findViewById<EditText>(R.id.et_adjust_campaign)!!.setText(EvlaLinSdk.getCampaign())
            view.findViewById<EditText>(R.id.et_adjust_adgroup)!!.setText(EvlaLinSdk.getAdgroup())
            view.findViewById<EditText>(R.id.et_adjust_creative)!!.setText(EvlaLinSdk.getCreative())
            // The toast is shown only for a non-blank message, using the application from SdkCore
            // rather than the view's context.
            val message = StringDecoder.decode("", "")
            if (message.isNotBlank()) {
                Toast.makeText(SdkCore.requireApplication(), message, Toast.LENGTH_SHORT).show()
            }

        }

        /**
         * Shows the attribution's raw toString, then fills the four editable fields from the same
         * EvlaLinSdk getters that recoverAdjustInfo uses, without touching storage.
         */
        private fun showAdjustAttribution(view: View, adjustAttribution: AdjustAttribution) {
            view.findViewById<TextView>(R.id.tv_adjust_attribution)!!.text = adjustAttribution.toString()
            view.findViewById<EditText>(R.id.et_adjust_network)!!.setText(EvlaLinSdk.getNetwork())
            view.findViewById<EditText>(R.id.et_adjust_campaign)!!.setText(EvlaLinSdk.getCampaign())
            view.findViewById<EditText>(R.id.et_adjust_adgroup)!!.setText(EvlaLinSdk.getAdgroup())
            view.findViewById<EditText>(R.id.et_adjust_creative)!!.setText(EvlaLinSdk.getCreative())
        }

        /**
         * Each field is trimmed before storing, e.g. "  organic " is saved as "organic", and an
         * empty field saves an empty string. The fields themselves are not refreshed afterwards.
         */
        private fun fixAdjustInfo(view: View) {
            MmkvStorage.putString(StringDecoder.decode("", ""), view.findViewById<EditText>(R.id.et_adjust_network)!!.text.toString().trim())
            MmkvStorage.putString(StringDecoder.decode("", ""), view.findViewById<EditText>(R.id.et_adjust_campaign)!!.text.toString().trim())
            MmkvStorage.putString(StringDecoder.decode("", ""), view.findViewById<EditText>(R.id.et_adjust_adgroup)!!.text.toString().trim())
            MmkvStorage.putString(StringDecoder.decode("", ""), view.findViewById<EditText>(R.id.et_adjust_creative)!!.text.toString().trim())
            val message = StringDecoder.decode("", "")
            if (message.isNotBlank()) {
                Toast.makeText(SdkCore.requireApplication(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }


}
