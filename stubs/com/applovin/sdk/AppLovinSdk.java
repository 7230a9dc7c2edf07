// Stand-in for AppLovin MAX (the served version lacks processDeepLink and the shapes the code calls): start-up, which always reports success, settings, events, deep links and the mediation debugger (logged).
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import com.applovin.mediation.ads.MaxStandInAd;

public final class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinEventService eventService = new AppLovinEventService();

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (MaxStandInAd.appContext == null && context != null) MaxStandInAd.appContext = context.getApplicationContext();
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() { return settings; }
    public AppLovinSdkConfiguration getConfiguration() { return configuration; }
    public AppLovinEventService getEventService() { return eventService; }

    /**
     * The configuration is ignored here and start-up always succeeds, whereas the real SDK starts
     * with the given SDK key.
     */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        MaxStandInAd.MAIN.post(() -> listener.onSdkInitialized(configuration));
    }

    /**
     * Only logs here, whereas the real SDK opens its debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Mediation debugger shown (stand-in)");
    }

    public void processDeepLink(Uri uri) {
        Log.i("AppLovinSdk", "Deep link: " + uri);
    }
}
