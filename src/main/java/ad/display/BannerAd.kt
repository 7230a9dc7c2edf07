/*
 * Abstract banner loader that keeps a screen position, defaulting to bottom, for subclasses to use
 * in loadBanner.
 */
package ad.display

import com.evlaLin.mediation.sdk.enums.BannerPosition

abstract class BannerAd : AdLoader2(){
    var y = BannerPosition.Bottom
    fun setPosition(y: BannerPosition) {
        this.y = y
    }
    abstract fun loadBanner(adId: String)
}
