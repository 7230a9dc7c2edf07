/*
 * Declares a banner ad loader whose placement defaults to the bottom.
 */
package ad.core

import com.evlaLin.mediation.sdk.enums.BannerPosition

abstract class BannerAd : AdLoader2() {


    var position: BannerPosition = BannerPosition.Bottom


    abstract fun loadAd(adId: String)
    
}
