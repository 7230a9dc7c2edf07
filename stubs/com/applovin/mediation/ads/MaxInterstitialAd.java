// Stand-in for AppLovin MAX (the served version lacks the one-argument constructor the code calls): an interstitial, loaded and shown by the shared stand-in flow.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAdFormat;

public final class MaxInterstitialAd extends MaxStandInAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void showAd(Activity activity) {
        show();
    }
}
