// Stand-in for ironSource (the served SDK can't run here): what a loaded native ad is (one auction, served by the network itself).
package com.ironsource.mediationsdk.adunit.adapter.utility;

import com.unity3d.mediation.LevelPlayStandIn;
import java.util.UUID;

public final class AdInfo {
    private final String auctionId = UUID.randomUUID().toString();

    public String getAuctionId() { return auctionId; }
    public String getAdNetwork() { return "ironSource"; }
    public String getInstanceName() { return "ironSource"; }
    public Double getRevenue() { return LevelPlayStandIn.REVENUE; }
}
