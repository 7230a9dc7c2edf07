// Stand-in for LevelPlay (the served SDK can't run here): the events of a banner.
package com.unity3d.mediation.banner;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayBannerAdViewListener {
    void onAdLoaded(LevelPlayAdInfo adInfo);
    void onAdLoadFailed(LevelPlayAdError error);
    void onAdDisplayed(LevelPlayAdInfo adInfo);
    void onAdDisplayFailed(LevelPlayAdInfo adInfo, LevelPlayAdError error);
    void onAdClicked(LevelPlayAdInfo adInfo);
    void onAdLeftApplication(LevelPlayAdInfo adInfo);
    void onAdCollapsed(LevelPlayAdInfo adInfo);
    void onAdExpanded(LevelPlayAdInfo adInfo);
}
