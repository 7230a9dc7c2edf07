/*
 * Binds one ad configuration to its loader, callbacks and load state. Equality and hashCode use
 * only config.adPosition, so slots with the same position are treated as duplicates in sets and
 * maps. start attaches a callback and rebinds the ad to a new unit id. reset clears the load
 * state, destroys native ads and asks the loader to reload its pending id.
 */
package ad.core

import util.StringDecoder
import ad.callbacks.AdLoadCallback
import com.evlaLin.mediation.sdk.bean.AdConfigBean

class AdSlot(val config: AdConfigBean) {

    var ad: AdLoader2?=null

    var loader: AdLoadCallback? = null

    val stateListener: AdReportTracker = AdReportTracker(this)

    var callback: AdEventListener? = null

    var source: String = ""

    var requestId: String = ""


    /**
     * Volatile so that writes are seen across threads, and reset returns it to 0.
     */
    @Volatile
    var loadState: Int = 0

    var createdAt:Long= System.currentTimeMillis()

    fun start(adId: String, callback: AdEventListener?) {
        this.callback = callback
        this.loader = null
        ad?.updateAdUnit(adId)
        ad?.bindAdId(adId)
    }

    fun reset(){
        loadState = 0
        loader=null
        if (ad is NativeAd2){
            (ad as NativeAd2).destroy()
        }
        ad?.reload()
    }

    /**
     * False when no ad is attached.
     */
    val isAdReady: Boolean
        get() = ad?.isAdReady == true

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (null == o || javaClass != o.javaClass) return false

        return config.adPosition == (o as AdSlot).config.adPosition
    }

    override fun hashCode(): Int {
        // Requires a non-null adPosition, because !! throws otherwise.
        return config.adPosition!!.hashCode()
    }


    fun getUniqueKey(): String {
        return StringDecoder.decode("", "") + config.business + "-" + config.type + "-" + config.adPosition + ""
    }


}
