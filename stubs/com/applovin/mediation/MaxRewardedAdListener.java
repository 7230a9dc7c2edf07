// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): the events of a rewarded ad.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
