// Stand-in for LevelPlay (the served SDK can't run here): a rewarded ad, shown by the shared stand-in flow; the reward is granted when it has been watched.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayStandIn;

public final class LevelPlayRewardedAd extends LevelPlayStandIn {
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId) {
        super(adUnitId, "rewarded");
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
        setFullScreenListener(listener);
    }

    @Override
    protected void onWatched(LevelPlayAdInfo info) {
        listener.onAdRewarded(new LevelPlayReward(), info);
    }
}
