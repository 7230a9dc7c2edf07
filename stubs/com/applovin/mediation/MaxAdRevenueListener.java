// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): told what an impression earned.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
