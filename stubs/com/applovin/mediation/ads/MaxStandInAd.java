// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): the load and show flow of its full-screen ads.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public abstract class MaxStandInAd {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** How long a full-screen ad stays on screen before the user closes it. */
    public static final long DISPLAY_MS = 3000;
    /** What an impression earns, in USD. */
    public static final double REVENUE = 0.001;
    /** The application the SDK was first asked for with (AppLovinSdk.getInstance). */
    public static Context appContext;

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    protected MaxStandInAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /** Answers a load on the main thread: failed for a blank ad unit id, else a new ad. */
    public static void answerLoad(String adUnitId, MaxAdFormat format, Consumer<MaxAd> loaded, BiConsumer<String, MaxError> failed) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) failed.accept(adUnitId, new MaxError(-5603, "The ad unit id is blank"));
            else loaded.accept(new MaxAd(adUnitId, format));
        });
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    protected MaxAdListener getListener() { return listener; }

    /** Called when the ad has been watched, before it is hidden. */
    protected void onWatched(MaxAd ad) {}

    public void loadAd() {
        answerLoad(adUnitId, format, ad -> {
            loaded = ad;
            if (listener != null) listener.onAdLoaded(ad);
        }, (id, error) -> {
            if (listener != null) listener.onAdLoadFailed(id, error);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    /** Shows the loaded ad once: revenue and displayed now, then after DISPLAY_MS watched and hidden. */
    protected void show() {
        MAIN.post(() -> {
            MaxAd ad = loaded;
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-24, "The ad is not ready"));
                return;
            }
            loaded = null;
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            listener.onAdDisplayed(ad);
            MAIN.postDelayed(() -> {
                onWatched(ad);
                listener.onAdHidden(ad);
            }, DISPLAY_MS);
        });
    }
}
