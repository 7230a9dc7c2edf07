// Stand-in for LevelPlay (the served SDK can't run here): the events of a rewarded ad.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayStandIn;

public interface LevelPlayRewardedAdListener extends LevelPlayStandIn.FullScreenListener {
    void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo);
}
