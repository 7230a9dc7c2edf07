// Stand-in for ironSource (the served SDK can't run here): a native ad with a title and a call to action, loaded on the main thread for a placement (failed for a blank one).
package com.ironsource.mediationsdk.ads.nativead;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.LevelPlayStandIn;
import com.unity3d.mediation.impression.LevelPlayImpressionData;

public final class LevelPlayNativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public static final class Builder {
        private String placementName;
        private LevelPlayNativeAdListener listener;

        public Builder withActivity(Activity activity) { return this; }

        public Builder withPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public Builder withListener(LevelPlayNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LevelPlayNativeAd build() { return new LevelPlayNativeAd(this); }
    }

    private final String placementName;
    private LevelPlayNativeAdListener listener;
    private AdInfo adInfo;
    private boolean impressed;

    private LevelPlayNativeAd(Builder builder) {
        placementName = builder.placementName;
        listener = builder.listener;
    }

    public String getTitle() { return "Stand-in ad"; }
    public String getBody() { return null; }
    public String getAdvertiser() { return null; }
    public String getCallToAction() { return "Open"; }
    public Image getIcon() { return null; }

    public void loadAd() {
        LevelPlayStandIn.MAIN.post(() -> {
            if (listener == null) return;
            if (LevelPlayStandIn.isBlank(placementName)) {
                listener.onAdLoadFailed(this, new IronSourceError(510, "The placement name is blank"));
                return;
            }
            adInfo = new AdInfo();
            listener.onAdLoaded(this, adInfo);
        });
    }

    public void destroyAd() {
        listener = null;
    }

    void impress() {
        if (impressed || adInfo == null || listener == null) return;
        impressed = true;
        // The revenue here comes from AdInfo, which gives the same value for every ad, while
        // ironSource's SDK reports the revenue its mediation auction produced.
        LevelPlayStandIn.reportImpression(new LevelPlayImpressionData(adInfo.getAuctionId(), placementName, adInfo.getAdNetwork(), placementName, adInfo.getRevenue()));
        listener.onAdImpression(this, adInfo);
    }

    void click() {
        if (adInfo != null && listener != null) listener.onAdClicked(this, adInfo);
    }
}
