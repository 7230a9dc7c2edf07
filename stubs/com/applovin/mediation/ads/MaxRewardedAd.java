// Stand-in for AppLovin MAX (the served version lacks the one-argument getInstance the code calls): one rewarded ad per ad unit, shown by the shared stand-in flow; the reward is granted when it has been watched.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public final class MaxRewardedAd extends MaxStandInAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void showAd(Activity activity) {
        show();
    }

    @Override
    protected void onWatched(MaxAd ad) {
        if (getListener() instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) getListener()).onUserRewarded(ad, new MaxReward());
    }
}
