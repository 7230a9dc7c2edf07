// Stand-in for LevelPlay (the served SDK can't run here): an interstitial, loaded and shown by the shared stand-in flow.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayStandIn;

public final class LevelPlayInterstitialAd extends LevelPlayStandIn {
    public LevelPlayInterstitialAd(String adUnitId) {
        super(adUnitId, "interstitial");
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        setFullScreenListener(listener);
    }
}
