// Stand-in for Google Mobile Ads (its API is not served): the load and show flow its ad formats share.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class StandInAd {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** How long a full-screen ad stays on screen before the user closes it. */
    public static final long DISPLAY_MS = 3000;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public static boolean isBlank(String adUnitId) {
        return adUnitId == null || adUnitId.trim().isEmpty();
    }

    /** The value an impression earns. */
    public static AdValue paidValue() {
        return new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1000L);
    }

    /** Answers a load on the main thread: failed for a blank ad unit id, loaded otherwise. */
    public static <T> void answerLoad(String adUnitId, AdLoadCallback<T> callback, T ad) {
        MAIN.post(() -> {
            if (isBlank(adUnitId)) callback.onAdFailedToLoad(LoadAdError.blankAdUnit());
            else callback.onAdLoaded(ad);
        });
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    /** Shows once: paid event and impression now, then after DISPLAY_MS the reward (if any) and the dismissal. */
    protected void showAd(Activity activity, Runnable reward) {
        MAIN.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (activity == null || shown) {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad can't be shown again or without an activity."));
                return;
            }
            shown = true;
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(paidValue());
            if (callback != null) callback.onAdImpression();
            MAIN.postDelayed(() -> {
                if (reward != null) reward.run();
                if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
            }, DISPLAY_MS);
        });
    }
}
