// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): the reward a rewarded ad grants.
package com.applovin.mediation;

public final class MaxReward {}
