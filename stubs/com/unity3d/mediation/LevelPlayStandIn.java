// Stand-in for LevelPlay (the served SDK can't run here): the load and show flow of its full-screen ads, and the impression-data report every format makes.
package com.unity3d.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LevelPlayStandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** How long a full-screen ad stays on screen before the user closes it. */
    public static final long DISPLAY_MS = 3000;
    /** What an impression earns, in USD. */
    public static final double REVENUE = 0.001;
    static final List<LevelPlayImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    /** The events a full-screen ad reports. */
    public interface FullScreenListener {
        void onAdLoaded(LevelPlayAdInfo adInfo);
        void onAdLoadFailed(LevelPlayAdError error);
        void onAdDisplayed(LevelPlayAdInfo adInfo);
        void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo);
        void onAdClicked(LevelPlayAdInfo adInfo);
        void onAdClosed(LevelPlayAdInfo adInfo);
        void onAdInfoChanged(LevelPlayAdInfo adInfo);
    }

    private final String adUnitId;
    private final String adFormat;
    private FullScreenListener listener;
    private LevelPlayAdInfo loaded;

    protected LevelPlayStandIn(String adUnitId, String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Tells the impression-data listeners what an impression earned. */
    public static void reportImpression(LevelPlayImpressionData data) {
        for (LevelPlayImpressionDataListener l : impressionListeners) l.onImpressionSuccess(data);
    }

    public static void reportImpression(LevelPlayAdInfo info) {
        reportImpression(new LevelPlayImpressionData(info.getAuctionId(), info.getAdUnitId(), info.getAdNetwork(), info.getPlacementName(), info.getRevenue()));
    }

    public static LevelPlayAdError blankAdUnit(String adUnitId) {
        return new LevelPlayAdError(adUnitId, 626, "The ad unit id is blank");
    }

    protected void setFullScreenListener(FullScreenListener listener) {
        this.listener = listener;
    }

    /** Called when the ad has been watched, before it closes. */
    protected void onWatched(LevelPlayAdInfo info) {}

    public void loadAd() {
        MAIN.post(() -> {
            if (listener == null) return;
            if (isBlank(adUnitId)) {
                listener.onAdLoadFailed(blankAdUnit(adUnitId));
                return;
            }
            loaded = new LevelPlayAdInfo(adUnitId, adFormat);
            listener.onAdLoaded(loaded);
        });
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    /** Shows the loaded ad once: impression data and displayed now, then after DISPLAY_MS watched and closed. */
    public void showAd(Activity activity) {
        MAIN.post(() -> {
            LevelPlayAdInfo info = loaded;
            if (listener == null) return;
            if (info == null || activity == null) {
                listener.onAdDisplayFailed(new LevelPlayAdError(adUnitId, 509, "No ad to show"), info);
                return;
            }
            loaded = null;
            reportImpression(info);
            listener.onAdDisplayed(info);
            MAIN.postDelayed(() -> {
                onWatched(info);
                listener.onAdClosed(info);
            }, DISPLAY_MS);
        });
    }
}
