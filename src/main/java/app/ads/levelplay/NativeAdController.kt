/*
 * Loads, displays and tears down a LevelPlay native ad inside a bottom-aligned FrameLayout, and
 * forwards impression revenue for its auction. loadAd only schedules the first request five
 * seconds later through reload; later requests go to loadNativeAd on the main thread, which builds
 * a LevelPlayNativeAd whose listener receives this controller. show inflates the native layout,
 * binds the ad's assets, attaches the container to a host activity and moves the ad from loadedAd
 * to displayedAd, so isAdReady is false after each show. Process lifecycle events drive pause and
 * resume.
 */
package app.ads.levelplay

import StringDecoder.StringLookup
import ad.callbacks.AdShowManager
import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import ad.callbacks.StringWithSuffix
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.NativeAd2
import ad.revenue.AdRevenueReporter
import app.device.AppExecutor
import app.device.AppLogger
import app.device.ViewRemover
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NativeAdController : NativeAd2(), DefaultLifecycleObserver {
    /**
     * Ad that has loaded and waits to be shown; non-null is the whole readiness test in isAdReady.
     */
    var loadedAd: LevelPlayNativeAd? = null
    var displayedAd: LevelPlayNativeAd? = null
    var impressionData: LevelPlayImpressionData? = null
    var auctionId: String? = null
    /**
     * Stores and reports an impression only when its auction id equals auctionId, so impressions
     * from other ads on the global LevelPlay callback are ignored; while auctionId is null, only
     * impressions with a null auction id match.
     */
    val impressionListener = LevelPlayImpressionDataListener { impressionData ->
        if (impressionData.getAuctionId() == auctionId) {
            this@NativeAdController.impressionData = impressionData
            AdRevenueReporter.reportLevelPlayImpression(
                StringLookup.lookup("", ""),
                impressionData
            )
        }
    }

    init {
        // Lifecycle observers must be added on the main thread, so registration is posted to
        // Dispatchers.Main whatever thread builds the controller.
        CoroutineScope(Dispatchers.Main).launch {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@NativeAdController)
        }
    }

    var isFirstRequest: Boolean = true

    /**
     * Timeout, id and listener are recorded before any check, so reload reuses the latest values.
     * Example: loadAd("a"), then loadAd("b") two seconds later goes straight to the load path, and
     * the reload at five seconds calls loadAd("b") again, returning early if that load is still
     * LOADING.
     */
    override fun loadAd(id: String, listener: AdReportTracker?) {
        this.timeoutMillis = 30000L
        this.pendingAdId = id
        this.listener = listener

        if (isFirstRequest) {
            isFirstRequest = false
            // The first request starts no load and changes no state until the delayed reload runs.
            AppExecutor.mainHandler.postDelayed({
                reload()
            }, 5000)
        } else {
            // A load already in flight wins; duplicate requests are logged and dropped without
            // touching the timer.
            if (this.state == AdState.LOADING) {
                AppLogger.logDebugWithTag(
                    AppLogger.tag,
                    StringLookup.lookup("", "")
                )
                return
            }

            // stop clears what the previous attempt left running before a fresh timeout is armed;
            // loadTime marks the start of this attempt.
            this.stop()
            this.startTimeout()
            this.setState(AdState.LOADING)
            this.loadTime = System.currentTimeMillis()

            AppExecutor.runOnMainThread {
                loadNativeAd(this, id, listener)
            }
        }

    }

    /**
     * Does nothing until loadAd has recorded an id.
     */
    override fun reload() {
        val id = pendingAdId
        if (id != null) {
            loadAd(id, listener)
        }
    }

    /**
     * Removes the shown view, hides the container, destroys displayedAd and reports the unit
     * through onAdFinished with false; loadedAd is left as it is.
     */
    override fun loadAd(id: String) {
        ViewRemover.removeAllChildren(container)
        container?.visibility = View.GONE
        this.stop()
        displayedAd?.destroyAd()
        displayedAd = null
        this.setState(AdState.FAILED)
        this.listener?.onAdFinished(this.adUnit, false)
    }

    override fun destroy() {
        loadedAd?.destroyAd()
        loadedAd = null
    }

    override fun isAdReady(): Boolean {
        return loadedAd != null
    }

    override fun onPause(owner: LifecycleOwner) {
        pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onResume(owner)
        resume()
    }

    /**
     * An empty id, or one that AdShowManager.interstitialLoaded does not map to true, only logs
     * and returns, with no listener callback.
     */
    override fun show(id: String) {
        if (TextUtils.isEmpty(id)) {
            AppLogger.logErrorWithTag(
                AppLogger.tag,
                StringLookup.lookup("", "")
            )
            return
        }

        if (!AdShowManager.interstitialLoaded.getOrDefault(id, false)) {
            AppLogger.logErrorWithTag(
                AppLogger.tag, StringWithSuffix.appendAndBuild(
                    "", "", StringAppender.appendResolved(
                        "", "", StringBuilder(), id
                    )
                )
            )
            return
        }

        setAdUnit(id)

        // Created once on the current activity, full width, wrapped height, bottom centre, hidden
        // until an ad is attached; with no current activity it stays null and show ends in the
        // error at the bottom.
        if (container == null) {
            SdkCore.currentActivity.get()?.let { activity ->
                container = FrameLayout(activity)
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
                container?.layoutParams = layoutParams
                container?.visibility = View.GONE
            }
        }

        /** Get the loaded ad  */
        val ad = loadedAd
        if (isAdReady()) { // Get current ad container

            val container = container
            if (container != null) {
                // Detaching first lets the same container move between hosts on repeated shows.
                ViewRemover.removeFromParent(container)

                // One special ad unit goes into fl_ad_view of SdkCore.cachedObjectB; any other
                // goes into the content view of cachedObjectA, or of the current activity when
                // cachedObjectA is empty. A null host ends show with no callback.
                val hostActivity = if (adUnit == StringLookup.lookup(
                        "",
                        ""
                    )
                ) {
                    SdkCore.cachedObjectB.get()?.apply { findViewById<FrameLayout>(R.id.fl_ad_view)?.addView(
                                    this@NativeAdController.container
                                ) }

                } else {
                    val activity = SdkCore.cachedObjectA.get()
                    if (activity == null) {
                        SdkCore.currentActivity.get()?.apply { findViewById<FrameLayout>(android.R.id.content)?.addView(
                                    this@NativeAdController.container
                                ) }
                    } else {
                        activity.findViewById<FrameLayout>(android.R.id.content)?.addView(
                            this@NativeAdController.container
                        )
                        activity
                    }
                } ?: return
                // Inflate native ad layout
                val activity = hostActivity
                val layoutInflater = ContextCompat.getSystemService(activity, LayoutInflater::class.java)
                val adView =
                    layoutInflater?.inflate(R.layout.wsdk_layout_native, null) as NativeAdLayout

                // Bind ad view
                val titleView = adView.findViewById<TextView>(R.id.ad_title)
                val adAdvertiser = adView.findViewById<TextView>(R.id.ad_advertiser)
                val bodyView = adView.findViewById<TextView>(R.id.ad_body)
                val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
                val mediaView = adView.findViewById<LevelPlayMediaView>(R.id.ad_media)
                val adCallToAction = adView.findViewById<TextView>(R.id.ad_call_to_action)
                val closeView = adView.findViewById<ImageView>(R.id.iv_ad_close)

                // The close button shows for every id except one looked-up id.
                if (StringLookup.lookup(
                        "",
                        ""
                    ) != id
                ) {
                    closeView.visibility = View.VISIBLE
                    closeView.setOnClickListener {
                        onCloseClicked( id, it)
                    }
                } else {
                    closeView.visibility = View.GONE
                }

                // Missing title, body and advertiser become empty text; an empty body or
                // advertiser also hides its view.
                titleView.text = ad?.getTitle() ?: ""
                bodyView.text = ad?.getBody() ?: ""
                adAdvertiser.text = ad?.getAdvertiser() ?: ""
                adAdvertiser.visibility = if (TextUtils.isEmpty(ad?.getAdvertiser())) View.GONE else View.VISIBLE
                bodyView.visibility = if (TextUtils.isEmpty(ad?.getBody())) View.GONE else View.VISIBLE
                adCallToAction.text = ad?.getCallToAction() ?: StringLookup.lookup("", "")

                // Only show the icon if the drawable is not null
                val icon = ad?.getIcon()
                if (icon != null && icon.drawable != null) {
                    iconView.setImageDrawable(icon.drawable)
                    iconView.visibility = View.VISIBLE
                } else {
                    iconView.visibility = View.GONE
                }

                adView.setTitleView(titleView)
                adView.setIconView(iconView)
                adView.setMediaView(mediaView)
                adView.setCallToActionView(adCallToAction)
                adView.setBodyView(bodyView)

                updateLayout()

                // Clearing loadedAd after handing it to displayedAd makes isAdReady false until
                // another ad loads.
                loadedAd?.let {
                    container?.let { ViewRemover.removeAllChildren(it) }
                    container?.visibility = View.VISIBLE
                    container?.addView(adView)
                    adView.registerNativeAdViews(it)

                    displayedAd = loadedAd
                    loadedAd = null
                }
                return
            }
        }

        // Reached when no ad is loaded or no container exists; reports AdErrorCode 10000003.
        listener?.onAdError(this.adUnit, AdErrorCode.fromCode(10000003))
    }

    companion object {

        /**
         * With no current activity the attempt fails at once: timer cancelled, state FAILED, error
         * 30000001 sent to onAdStateChanged with 0.
         */
        fun loadNativeAd(
            ad: NativeAdController,
            id: String,
            listener: AdReportTracker?
        ) {
            val activity = SdkCore.currentActivity.get() ?: run {
                ad.timer?.cancel()
                ad.setState(AdState.FAILED)
                val error = AdErrorCode.fromCode(30000001)
                ad.listener?.onAdStateChanged(error.message, error.code, 0)
                return
            }
            // Removing before adding keeps repeated loads from registering the same listener
            // twice.
            LevelPlay.removeImpressionDataListener(ad.impressionListener)
            LevelPlay.addImpressionDataListener(ad.impressionListener)

            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve("", "", StringBuilder(), id)
            )
            // The built ad is not stored here; NativeAdListener receives the controller and the
            // tracker.
            LevelPlayNativeAd.Builder()
                .withActivity(activity)
                .withPlacementName(id)
                .withListener(NativeAdListener(listener, ad))
                .build()
                .apply {
                    loadAd()
                    listener?.trackAdState()
                }
        }

        /**
         * Closing goes through AdShowManager.closeInterstitial with the ad unit id.
         */
        private fun onCloseClicked(id: String, view: View) {
            val map = AdShowManager.nativeSlots
            AdShowManager.closeInterstitial(id)
        }
    }
}
