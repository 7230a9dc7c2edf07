// Stand-in for LevelPlay (the served SDK can't run here): a banner view; it loads on the main thread, reports its impression once shown, and a tap is its click.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayStandIn;

public class LevelPlayBannerAdView extends FrameLayout {
    public static final class Config {
        private Config() {}

        public static final class Builder {
            /**
             * The size is dropped here; this view draws no ad content, unlike LevelPlay, which
             * loads a creative of the chosen size into the view.
             */
            public Builder setAdSize(LevelPlayAdSize size) { return this; }
            public Config build() { return new Config(); }
        }
    }

    private final String adUnitId;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdInfo adInfo;
    private boolean displayed;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (adInfo != null && listener != null) listener.onAdClicked(adInfo);
        });
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        LevelPlayStandIn.MAIN.post(() -> {
            if (listener == null) return;
            if (LevelPlayStandIn.isBlank(adUnitId)) {
                listener.onAdLoadFailed(LevelPlayStandIn.blankAdUnit(adUnitId));
                return;
            }
            adInfo = new LevelPlayAdInfo(adUnitId, "banner");
            displayed = false;
            listener.onAdLoaded(adInfo);
            display();
        });
    }

    /**
     * This only clears the listener and the ad info, so later loads stop calling back and taps do
     * nothing; the view stays in its parent.
     */
    public void destroy() {
        listener = null;
        adInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LevelPlayStandIn.MAIN.post(this::display);
    }

    private void display() {
        if (displayed || adInfo == null || listener == null || !isAttachedToWindow()) return;
        displayed = true;
        LevelPlayStandIn.reportImpression(adInfo);
        listener.onAdDisplayed(adInfo);
    }
}
