// Stand-in for LevelPlay (the served SDK can't run here): what a loaded ad is (one auction, served by the network itself).
package com.unity3d.mediation;

import java.util.UUID;

public final class LevelPlayAdInfo {
    private final String adUnitId;
    private final String adFormat;
    private final String auctionId = UUID.randomUUID().toString();

    public LevelPlayAdInfo(String adUnitId, String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public String getAdUnitId() { return adUnitId; }
    public String getAdFormat() { return adFormat; }
    public String getAuctionId() { return auctionId; }
    public String getAdNetwork() { return "ironSource"; }
    public double getRevenue() { return LevelPlayStandIn.REVENUE; }
    public String getPlacementName() { return null; }
}
