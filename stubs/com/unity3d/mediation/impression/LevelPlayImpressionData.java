// Stand-in for LevelPlay (the served SDK can't run here): what one impression earned, and where.
package com.unity3d.mediation.impression;

import java.util.Locale;

public final class LevelPlayImpressionData {
    private final String auctionId;
    private final String mediationAdUnitId;
    private final String adNetwork;
    private final String placement;
    private final Double revenue;

    public LevelPlayImpressionData(String auctionId, String mediationAdUnitId, String adNetwork, String placement, double revenue) {
        this.auctionId = auctionId;
        this.mediationAdUnitId = mediationAdUnitId;
        this.adNetwork = adNetwork;
        this.placement = placement;
        this.revenue = revenue;
    }

    public String getAuctionId() { return auctionId; }
    public String getMediationAdUnitId() { return mediationAdUnitId; }
    public String getAdNetwork() { return adNetwork; }
    /**
     * The instance name repeats the network, and the instance id, precision, A/B group, segment
     * and encrypted CPM are fixed here, whereas LevelPlay fills them from the served auction.
     */
    public String getInstanceName() { return adNetwork; }
    public String getInstanceId() { return "0"; }
    public String getCountry() { return Locale.getDefault().getCountry(); }
    public String getPlacement() { return placement; }
    public Double getRevenue() { return revenue; }
    public String getPrecision() { return "BID"; }
    public String getAb() { return "A"; }
    public String getSegmentName() { return ""; }
    public String getEncryptedCPM() { return ""; }
}
