// Stand-in for Google Mobile Ads (its API is not served): start-up, which reports every adapter ready, and the ad inspector, which here closes at once without error.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus(Collections.singletonMap(
                MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY, 0)));
        StandInAd.MAIN.post(() -> listener.onInitializationComplete(status));
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        Log.i("MobileAds", "Ad inspector opened and closed (stand-in)");
        StandInAd.MAIN.post(() -> listener.onAdInspectorClosed(null));
    }
}
