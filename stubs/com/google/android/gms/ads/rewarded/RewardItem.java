// Stand-in for Google Mobile Ads (its API is not served): the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {}
