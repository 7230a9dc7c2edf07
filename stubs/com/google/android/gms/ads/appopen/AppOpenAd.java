// Stand-in for Google Mobile Ads (its API is not served): an app-open ad, loaded and shown by the shared stand-in flow.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public final class AppOpenAd extends StandInAd {
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {}

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        answerLoad(adUnitId, callback, new AppOpenAd());
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }
}
