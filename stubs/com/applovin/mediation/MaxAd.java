// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): a loaded ad, served by the network itself at a fixed revenue.
package com.applovin.mediation;

import com.applovin.mediation.ads.MaxStandInAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;

public final class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        nativeAd = format == MaxAdFormat.NATIVE ? new MaxNativeAd() : null;
    }

    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    public double getRevenue() { return MaxStandInAd.REVENUE; }
    public String getNetworkName() { return "AppLovin"; }
    public String getPlacement() { return ""; }
    public String getNetworkPlacement() { return adUnitId; }
    public MaxNativeAd getNativeAd() { return nativeAd; }
}
