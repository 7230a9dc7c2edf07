/*
 * Drives a test screen for the mediation SDK. It shows the resolved SDK name and init state, lists
 * up to two cached ad slots per ad type with their load status, and offers buttons, spinners and
 * checkboxes that call the SDK to show or hide ads, set user scenes and toggle ad removal.
 * onViewCreated binds the whole view once, and bindRemoveAdCheckboxes rebinds itself after each
 * toggle. A single main-thread coroutine built by FragmentTwoRefreshCoroutine is kept in scopeJob.
 * Every launch cancels the previous job first, and onPause and onDestroyView cancel it too, so at
 * most one job is held and none outlives the view.
 */
package com.evlaLin.mediation.test

import strings.StringDecoder

import ad.show.AdType
import ad.show.AdPool
import ad.show.InterstitialManager
import strings.StringDecoder.Builder as StatusTextBuilder

import app.strategy.AdStrategyManager

import app.serial.StringAppender

import app.fragment.FragmentTwoSelectListenerA
import app.fragment.FragmentTwoSelectListenerB
import app.fragment.FragmentTwoSelectListenerC
import app.fragment.FragmentTwoSelectListenerD
import app.fragment.FragmentTwoRefreshCoroutine

import app.device.AppLogger

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Keeps no ad data of its own; every label is read from the SDK singletons each time a bind method
 * runs, so the mutable fields here are only the refresh job, the view and the placement keys used
 * at tap time.
 */
class FragmentTwo : Fragment() {

    /**
     * Handle of the refresh coroutine, set to null after onPause and onDestroyView. Its
     * CoroutineScope is created ad hoc and is not tied to the fragment lifecycle, so the lifecycle
     * methods below must cancel it by hand.
     */
    @JvmField
    var scopeJob: Job? = null
    /**
     * Reassigned on every onCreateView; being lateinit, reading it before the first inflation
     * throws.
     */
    lateinit var rootView: View
    /**
     * Read by the inter show button when tapped, not when it is bound, so an assignment made later
     * changes what the next tap sends to showInterAd.
     */
    @JvmField
    var interPlacement = StringDecoder.decode("", "")
    /**
     * Key handed to InterstitialManager.loadInterstitial by the splash show button, read at tap
     * time like the other placements.
     */
    @JvmField
    var configKey = StringDecoder.decode("", "")
    /**
     * Shared by the banner show and hide buttons, so hide targets the same placement that show
     * used as long as the field is unchanged between the two taps.
     */
    @JvmField
    var bannerPlacement = StringDecoder.decode("", "")
    /**
     * Shared by the native show and hide buttons in the same way as bannerPlacement.
     */
    @JvmField
    var nativePlacement = StringDecoder.decode("", "")

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.wsdk_fragment_two, container, false)
        return rootView

    }

    override fun onDestroyView() {
        // Cancels before the view is torn down so the refresh stops working on views that are
        // going away; nulling the field leaves a clean slate for the next launch.
        scopeJob?.cancel()
        scopeJob = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Drops any job left from onViewCreated or an earlier resume before launching. On first
        // display onViewCreated runs before onResume, so the job it started is replaced here.
        scopeJob?.cancel()
        // Inside launch, this is the coroutine's own scope, passed to refresh together with the
        // fragment.
        scopeJob = CoroutineScope(Dispatchers.Main).launch { FragmentTwoRefreshCoroutine(this@FragmentTwo).refresh(this) }
        AppLogger.logDebugWithTag(AppLogger.TAG, StringDecoder.decode("", ""))
    }

    override fun onPause() {
        super.onPause()
        // Stops refreshing while the fragment is out of the foreground; onResume starts a new job
        // on return.
        scopeJob?.cancel()
        scopeJob = null
        AppLogger.logDebugWithTag(AppLogger.TAG, StringDecoder.decode("", ""))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Status labels and slot rows are filled first, then the removal checkboxes, then the
        // spinners and level buttons; the refresh job is launched last, after every view it may
        // touch is bound.
        bindAdStatus(view)
        bindRemoveAdCheckboxes(view)
        // Copies the nullable context into a local so the null check smart-casts it. When the
        // fragment is detached, the four spinners stay unbound, but the level buttons and the
        // refresh job are still set up.
        val context = context
        if (context != null) {
            val spInterScene = view.findViewById<Spinner>(R.id.sp_inter_scene)
            // Each spinner is filled from its own string-array resource with the platform's stock
            // item and dropdown layouts, and gets its own listener class built with this fragment.
            val adapterInterScene = ArrayAdapter.createFromResource(
                context,
                R.array.spinner_inter_scene,
                android.R.layout.simple_spinner_item
            )
            adapterInterScene.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spInterScene.adapter = adapterInterScene
            spInterScene.onItemSelectedListener = FragmentTwoSelectListenerB(this)


            val spBannerScene = view.findViewById<Spinner>(R.id.sp_banner_scene)
            val adapterBannerScene = ArrayAdapter.createFromResource(
                context,
                R.array.spinner_banner_scene,
                android.R.layout.simple_spinner_item
            )
            adapterBannerScene.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spBannerScene.adapter = adapterBannerScene
            spBannerScene.onItemSelectedListener = FragmentTwoSelectListenerA(this)

            val spSplashScene = view.findViewById<Spinner>(R.id.sp_splash_scene)
            val adapterSplashScene = ArrayAdapter.createFromResource(
                context,
                R.array.spinner_splash_scene,
                android.R.layout.simple_spinner_item
            )
            adapterSplashScene.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spSplashScene.adapter = adapterSplashScene
            spSplashScene.onItemSelectedListener = FragmentTwoSelectListenerD(this)

            val spNAtiveScene = view.findViewById<Spinner>(R.id.sp_native_scene)
            val adapterNativeScene = ArrayAdapter.createFromResource(
                context,
                R.array.spinner_native_scene,
                android.R.layout.simple_spinner_item
            )
            adapterNativeScene.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spNAtiveScene.adapter = adapterNativeScene
            spNAtiveScene.onItemSelectedListener = FragmentTwoSelectListenerC(this)
        }


        bindLevelButtons(view)
        scopeJob?.cancel()
        // Same cancel-then-launch pattern as onResume; this job runs only until onResume replaces
        // it.
        scopeJob = CoroutineScope(Dispatchers.Main).launch { FragmentTwoRefreshCoroutine(this@FragmentTwo).refresh(this) }
    }

    /**
     * Every button reads the level id from the same EditText at tap time, trimmed and parsed as an
     * Int. For input " 12 " it passes 12, while empty text, "1.5" or a number beyond Int range
     * makes toIntOrNull return null and the tap does nothing. Each button passes its own decoded
     * scene string, the level id and null.
     */
    fun bindLevelButtons(view: View) {
        view.findViewById<Button>(R.id.tv_lv_start).setOnClickListener {
            val levelId = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), levelId, null)
        }
        view.findViewById<Button>(R.id.tv_lv_tips).setOnClickListener {
            val levelId = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), levelId, null)
        }
        view.findViewById<Button>(R.id.tv_lv_win).setOnClickListener {
            val levelId = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), levelId, null)
        }
        view.findViewById<Button>(R.id.tv_lv_lose).setOnClickListener {
            val levelId = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), levelId, null)
        }
        view.findViewById<Button>(R.id.tv_lv_skip).setOnClickListener {
            val levelId = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), levelId, null)
        }
        view.findViewById<Button>(R.id.tv_lv_retry).setOnClickListener {
            val levelId = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), levelId, null)
        }
        view.findViewById<Button>(R.id.tv_lv_exit).setOnClickListener {
            val levelId = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), levelId, null)
        }
        view.findViewById<Button>(R.id.tv_lv_touch).setOnClickListener {
            val levelId = view.findViewById<EditText>(R.id.et_level_id).text.trim().toString().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.setUserScene(StringDecoder.decode("", ""), levelId, null)
        }
    }

    /**
     * Mirrors the five per-type removal flags from the SDK into the checkboxes, with the all box
     * checked only when all five flags are true. It is called once from onViewCreated and again
     * from each checkbox listener.
     */
    fun bindRemoveAdCheckboxes(view: View) {

        val isRemoveReward = EvlaLinSdk.isRemoveAd(AdBanType.REWARD)
        val isRemoveInter = EvlaLinSdk.isRemoveAd(AdBanType.INSERT)
        val isRemoveBanner = EvlaLinSdk.isRemoveAd(AdBanType.BANNER)
        val isRemoveSplash = EvlaLinSdk.isRemoveAd(AdBanType.SPLASH)
        val isRemoveNative = EvlaLinSdk.isRemoveAd(AdBanType.NATIVE)
        val cbAll = view.findViewById<CheckBox>(R.id.cb_all)
        val cbReward = view.findViewById<CheckBox>(R.id.cb_reward)
        val cbInter = view.findViewById<CheckBox>(R.id.cb_inter)
        val cbBanner = view.findViewById<CheckBox>(R.id.cb_banner)
        val cbSplash = view.findViewById<CheckBox>(R.id.cb_splash)
        val cbNative = view.findViewById<CheckBox>(R.id.cb_native)
        // Example: reward and inter removed but banner not gives false here, so a tap on the all
        // box calls setRemoveAd(ALL, true).
        val isAllRemove =
            isRemoveReward && isRemoveInter && isRemoveBanner && isRemoveSplash && isRemoveNative
        // The last binding's listeners hold the old states: they go before the boxes are set
        listOf(cbAll, cbReward, cbInter, cbBanner, cbSplash, cbNative).forEach { it.setOnCheckedChangeListener(null) }
        // With the listeners cleared just above, these assignments cannot call setRemoveAd. If a
        // listener were still attached, a box whose state changed would fire it and recurse back
        // into this method.
        cbAll.isChecked = isAllRemove
        cbReward.isChecked = isRemoveReward
        cbInter.isChecked = isRemoveInter
        cbBanner.isChecked = isRemoveBanner
        cbSplash.isChecked = isRemoveSplash
        cbNative.isChecked = isRemoveNative

        // Each toggle flips the stored state, then rebinds to refresh all checkboxes
        cbAll.setOnCheckedChangeListener { _, _ ->
            EvlaLinSdk.setRemoveAd(AdBanType.ALL, !isAllRemove)
            // The value stored comes from the flag captured at bind time, not from the listener's
            // checked argument. Example: reward stored true, a tap stores false, and the rebind
            // reads false back. The rebind also updates the all box, whose state can change when
            // any one type changes.
            bindRemoveAdCheckboxes(view)
        }
        cbReward.setOnCheckedChangeListener { _, _ ->
            EvlaLinSdk.setRemoveAd(AdBanType.REWARD, !isRemoveReward)
            bindRemoveAdCheckboxes(view)
        }
        cbInter.setOnCheckedChangeListener { _, _ ->
            EvlaLinSdk.setRemoveAd(AdBanType.INSERT, !isRemoveInter)
            bindRemoveAdCheckboxes(view)
        }
        cbBanner.setOnCheckedChangeListener { _, _ ->
            EvlaLinSdk.setRemoveAd(AdBanType.BANNER, !isRemoveBanner)
            bindRemoveAdCheckboxes(view)
        }
        cbSplash.setOnCheckedChangeListener { _, _ ->
            EvlaLinSdk.setRemoveAd(AdBanType.SPLASH, !isRemoveSplash)
            bindRemoveAdCheckboxes(view)
        }
        cbNative.setOnCheckedChangeListener { _, _ ->
            EvlaLinSdk.setRemoveAd(AdBanType.NATIVE, !isRemoveNative)
            bindRemoveAdCheckboxes(view)
        }
    }

    /**
     * Does nothing when the fragment has no context. The debug button gets one of three labels
     * chosen by comparing sdkName with two decoded strings, with the else branch covering any
     * other name.
     */
    fun bindAdStatus(view: View) {
        context?.let {
            val sdkName = AdStrategyManager.resolveSdkType()
            view.findViewById<TextView>(R.id.tv_ad_sdk).text = sdkName
            view.findViewById<TextView>(R.id.tv_ad_sdk_statu).text = InterstitialManager.initState.name
            when (sdkName) {
                StringDecoder.decode("", "") -> {
                    view.findViewById<TextView>(R.id.tv_ad_debug).text =
                        StringDecoder.decode("", "")
                }

                StringDecoder.decode("", "") -> {
                    view.findViewById<TextView>(R.id.tv_ad_debug).text =
                        StringDecoder.decode("", "")
                }

                else -> {
                    view.findViewById<TextView>(R.id.tv_ad_debug).text =
                        StringDecoder.decode("", "")
                }
            }
            // sdkName is captured when this runs; the click compares it again and opens one of
            // three mediation debuggers, falling back to the third for any name matching neither
            // string.
            view.findViewById<Button>(R.id.tv_ad_debug).setOnClickListener {
                if (sdkName == StringDecoder.decode("", "")) {
                    EvlaLinSdk.showMaxMediationDebugger()
                } else if (sdkName == StringDecoder.decode("", "")) {
                    EvlaLinSdk.showAdmobMediationDebugger()
                } else {
                    EvlaLinSdk.showISMediationDebugger()
                }
            }
            // Walks every ad type's slot list in AdPool.adCache. i counts slots within one type,
            // so only the first two slots of each known type reach the screen, later ones are
            // skipped, and keys matching none of the five AdType keys are ignored.
            for ((keyType, adSlot) in AdPool.adCache) {
                var i = 0
                for (slot in adSlot) {
                    // config supplies the position label; loader may be null, so ecpm is read with
                    // a safe call.
                    val ad = slot.config
                    val ecpm = slot.loader?.ecpm
                    val reqId = slot.name
                    // Ready slots show request id and eCPM, others show their source
                    fun status(): String {
                        // Declared per slot so it captures that slot's reqId and ecpm, and is
                        // called only for slots that get a row. Not-ready slots combine a decoded
                        // prefix with slot.message and ')' through StringAppender; ready ones
                        // build their text through StatusTextBuilder.
                        return if (!slot.isLoaderReady) {
                            StringAppender.appendWithSeparator(
                                StringBuilder().append(StringDecoder.decode("", "")),
                                slot.message, ')'
                            )
                        } else {
                            StatusTextBuilder.appendDecoded("", "", StringBuilder(), reqId)
                                .append(StringDecoder.decode("", "")).append(ecpm).append(')')
                                .toString()
                        }

                    }
                    if (AdType.REWARD.key == keyType) {
                        // Index 0 fills the pos1 label pair and index 1 the pos2 pair; any other
                        // index matches no branch and changes nothing.
                        when (i) {
                            0 -> {
                                view.findViewById<TextView>(R.id.tv_ad_rv_pos1).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_rv_pos1_desc).text = status()
                            }

                            1 -> {
                                view.findViewById<TextView>(R.id.tv_ad_rv_pos2).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_rv_pos2_desc).text = status()
                            }
                        }
                    } else if (AdType.INTERSTITIAL.key == keyType) {
                        when (i) {
                            0 -> {
                                view.findViewById<TextView>(R.id.tv_ad_inter_pos1).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_inter_pos1_desc).text =
                                    status()
                            }

                            1 -> {
                                view.findViewById<TextView>(R.id.tv_ad_inter_pos2).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_inter_pos2_desc).text =
                                    status()
                            }
                        }
                    } else if (AdType.SPLASH.key == keyType) {
                        when (i) {
                            0 -> {
                                view.findViewById<TextView>(R.id.tv_ad_splash_pos1).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_splash_pos1_desc).text =
                                    status()
                            }

                            1 -> {
                                view.findViewById<TextView>(R.id.tv_ad_splash_pos2).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_splash_pos2_desc).text =
                                    status()
                            }
                        }
                    } else if (AdType.NATIVE.key == keyType) {
                        when (i) {
                            0 -> {
                                view.findViewById<TextView>(R.id.tv_ad_native_pos1).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_native_pos1_desc).text =
                                    status()
                            }

                            1 -> {
                                view.findViewById<TextView>(R.id.tv_ad_native_pos2).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_native_pos2_desc).text =
                                    status()
                            }
                        }
                    } else if (AdType.BANNER.key == keyType) {
                        when (i) {
                            0 -> {
                                view.findViewById<TextView>(R.id.tv_ad_banner_pos1).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_banner_pos1_desc).text =
                                    status()
                            }

                            1 -> {
                                view.findViewById<TextView>(R.id.tv_ad_banner_pos2).text = ad.adPosition
                                view.findViewById<TextView>(R.id.tv_ad_banner_pos2_desc).text =
                                    status()
                            }
                        }
                    }
                    // Incremented for every slot, shown or not, so the rows follow list order
                    // within each type.
                    i++
                }
            }
            // Reads the scene text at tap time and trims it; an empty field passes an empty string
            // to showRewardAd.
            view.findViewById<Button>(R.id.tv_rv_show).setOnClickListener { v ->
                val etRvScene = view.findViewById<EditText>(R.id.et_rv_scene)
                val scene = etRvScene.text.trim().toString()
                EvlaLinSdk.showRewardAd(scene)
            }
            view.findViewById<Button>(R.id.tv_inter_show).setOnClickListener { v ->
                EvlaLinSdk.showInterAd(interPlacement)
            }
            view.findViewById<Button>(R.id.tv_ad_splash_show).setOnClickListener {
                // The splash button goes straight to InterstitialManager with configKey and false,
                // not through an EvlaLinSdk call.
                InterstitialManager.loadInterstitial(configKey, false)
            }
            view.findViewById<Button>(R.id.tv_ad_banner_show).setOnClickListener {
                // Shows the banner at the bottom with false as the last argument; the remove
                // button below hides by the same field.
                EvlaLinSdk.showBannerAd(bannerPlacement, BannerPosition.Bottom, false)
            }
            view.findViewById<Button>(R.id.tv_ad_banner_remove).setOnClickListener {
                EvlaLinSdk.hideBannerAd(bannerPlacement)
            }
            view.findViewById<Button>(R.id.tv_ad_native_show).setOnClickListener {
                // Shows the native ad at the bottom; the remove button below hides it through the
                // same nativePlacement field.
                EvlaLinSdk.showNative(nativePlacement, NativePosition.Bottom)
            }
            view.findViewById<Button>(R.id.tv_ad_native_remove).setOnClickListener {
                EvlaLinSdk.hideNative(nativePlacement)
            }
        }
    }


}
