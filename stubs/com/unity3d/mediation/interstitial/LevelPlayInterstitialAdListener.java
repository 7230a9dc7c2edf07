// Stand-in for LevelPlay (the served SDK can't run here): the events of an interstitial.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayStandIn;

public interface LevelPlayInterstitialAdListener extends LevelPlayStandIn.FullScreenListener {}
