// Stand-in for AppLovin MAX (the served version lacks the one-argument constructor the code calls): an app-open ad, loaded and shown by the shared stand-in flow.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

public final class MaxAppOpenAd extends MaxStandInAd {
    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void showAd() {
        show();
    }
}
