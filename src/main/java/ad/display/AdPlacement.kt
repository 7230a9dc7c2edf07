/*
 * Wraps one ad config together with its loader, listener, current ad, status and creation time.
 * bindCallback stores a listener and forwards the ad id to the loader's failure path. reset clears
 * state, destroys native ads and asks the loader to retry. Equality and hashing use only
 * config.adPosition, and buildKey joins business, type and position into a string key.
 */
package ad.display

import ad.show.AdLoadCallback
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import strings.StringDecoder

//广告位
class AdPlacement(val config: AdConfigBean) {
    @Volatile
    var status: Int = 0
    @JvmField
    var loader: AdLoader2? = null
    var callback: AdEventListener?=null
    var currentAd: AdLoadCallback? = null
    var name:String = ""

    var message:String = ""

    val stateListener: AdEventTracker =AdEventTracker(this)
    //创建时间
    var createTime:Long =System.currentTimeMillis()

    //绑定回调
    fun bindCallback(adId: String,listener: AdEventListener?) {
        callback =listener
        currentAd = null
       // With a loader, adId is set as its error message and then passed to onLoadFailed; with no
       // loader, only the two fields above change.
       loader?.apply {
           updateErrorMessage(adId)
           onLoadFailed(adId)
       }
    }

    val isLoaderReady: Boolean
        get() = loader?.isLoading() == true


    fun reset() {
        status = 0
        currentAd = null
        // NativeAd2 loaders are destroyed before retryLoad reloads using their pendingAdId.
        if (loader is NativeAd2) {
            (loader as NativeAd2).destroy()
        }
        loader?.retryLoad()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AdPlacement
        // Placements with the same adPosition are equal even when business or type differ, and
        // hashCode agrees with this.
        return config.adPosition == other.config.adPosition
    }

    override fun hashCode(): Int {
        return config.adPosition.hashCode()
    }
    fun buildKey(): String {
        // This is a decoded prefix followed by business-type-position, for example business b,
        // type t and position p give the prefix plus "b-t-p".
        return StringDecoder.decode("", "") +
                config.business +
                "-" +
                config.type +
                "-" +
                config.adPosition +
                ""
    }
}
