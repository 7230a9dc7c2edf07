// Stand-in for AppLovin MAX (the served version lacks the shapes the code calls): tracks (logs) the events the code sends.
package com.applovin.sdk;

import android.util.Log;
import java.util.Map;

public final class AppLovinEventService {
    public void trackEvent(String name) {
        trackEvent(name, null);
    }

    public void trackEvent(String name, Map<String, ?> parameters) {
        Log.i("AppLovinSdk", "Event " + name + " " + parameters);
    }
}
