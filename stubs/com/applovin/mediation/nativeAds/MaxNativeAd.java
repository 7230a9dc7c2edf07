// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): the assets of a native ad (a title and a call to action; it doesn't expire here).
package com.applovin.mediation.nativeAds;

public final class MaxNativeAd {
    public String getTitle() { return "Stand-in ad"; }
    public String getCallToAction() { return "Open"; }
    public boolean isExpired() { return false; }
}
