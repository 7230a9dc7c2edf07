// Stand-in for Google Mobile Ads (its API is not served): a rewarded ad, shown by the shared stand-in flow; the reward is granted when it has been watched.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAd;

public final class RewardedAd extends StandInAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answerLoad(adUnitId, callback, new RewardedAd());
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showAd(activity, () -> listener.onUserEarnedReward(new RewardItem()));
    }
}
