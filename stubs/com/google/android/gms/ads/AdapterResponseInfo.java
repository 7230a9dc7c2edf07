// Stand-in for Google Mobile Ads (its API is not served): the ad source that served an ad.
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    public String getAdapterClassName() { return "com.google.ads.mediation.admob.AdMobAdapter"; }
    public String getAdSourceName() { return "AdMob Network"; }
    public String getAdSourceId() { return ""; }
    public String getAdSourceInstanceName() { return ""; }
    public String getAdSourceInstanceId() { return ""; }
}
