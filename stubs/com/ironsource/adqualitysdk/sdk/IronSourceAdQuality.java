// Stand-in for ironSource Ad Quality (the served SDK can't run here): start-up answers its listeners on the main thread, failed for a blank app key.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    private IronSourceAdQuality() {}

    public static IronSourceAdQuality getInstance() { return INSTANCE; }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ISAdQualityInitListener l : config.initListeners) {
                if (appKey == null || appKey.trim().isEmpty()) l.adQualitySdkInitFailed(ISAdQualityInitError.ILLEGAL_APP_KEY, "The app key is blank");
                else l.adQualitySdkInitSuccess();
            }
        });
    }
}
