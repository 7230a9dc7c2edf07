// Stand-in for AppLovin MAX (the served version lacks the one-argument constructor the code calls): loads native ads on the main thread (failed for a blank ad unit id) and renders them into a view.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxStandInAd;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps each ad it loads in a set, so rendering, impressions and clicks act only on ads not yet
 * destroyed; the view reports impressions and clicks back through the package-private hooks.
 */
public final class MaxNativeAdLoader {
    private final String adUnitId;
    private final Set<MaxAd> ads = new HashSet<>();
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener nativeAdListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        nativeAdListener = listener;
    }

    public void loadAd() {
        MaxStandInAd.answerLoad(adUnitId, MaxAdFormat.NATIVE, ad -> {
            if (nativeAdListener == null) return;
            ads.add(ad);
            nativeAdListener.onNativeAdLoaded(null, ad);
        }, (id, error) -> {
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoadFailed(id, error);
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (view == null || !ads.contains(ad)) return false;
        view.render(this, ad);
        return true;
    }

    public void destroy(MaxAd ad) {
        ads.remove(ad);
    }

    public void destroy() {
        ads.clear();
        revenueListener = null;
        nativeAdListener = null;
    }

    void impressed(MaxAd ad) {
        if (ads.contains(ad) && revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    void clicked(MaxAd ad) {
        if (ads.contains(ad) && nativeAdListener != null) nativeAdListener.onNativeAdClicked(ad);
    }
}
