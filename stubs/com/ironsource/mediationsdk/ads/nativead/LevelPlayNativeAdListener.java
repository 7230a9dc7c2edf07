// Stand-in for ironSource (the served SDK can't run here): the events of a native ad.
package com.ironsource.mediationsdk.ads.nativead;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayNativeAdListener {
    void onAdLoaded(LevelPlayNativeAd ad, AdInfo adInfo);
    void onAdLoadFailed(LevelPlayNativeAd ad, IronSourceError error);
    void onAdClicked(LevelPlayNativeAd ad, AdInfo adInfo);
    void onAdImpression(LevelPlayNativeAd ad, AdInfo adInfo);
}
