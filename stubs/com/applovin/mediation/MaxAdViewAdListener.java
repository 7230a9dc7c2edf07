// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): the events of a banner.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);
    void onAdCollapsed(MaxAd ad);
}
