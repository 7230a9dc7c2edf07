// Stand-in for LevelPlay (the served SDK can't run here): start-up, which succeeds for an app key, the settings the code passes, the impression-data listeners, and the test suite (logged).
package com.unity3d.mediation;

import android.content.Context;
import android.util.Log;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public final class LevelPlay {
    static final Map<String, String> metaData = new HashMap<>();
    static final Map<String, JSONObject> networkData = new HashMap<>();
    static boolean adaptersDebug;

    private LevelPlay() {}

    /**
     * Succeeds for any non-blank app key without contacting any server, posting the result to the
     * main thread; the context and the request's userId go unused here.
     */
    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        LevelPlayStandIn.MAIN.post(() -> {
            if (LevelPlayStandIn.isBlank(request.appKey)) listener.onInitFailed(new LevelPlayInitError(2010, "The app key is blank"));
            else listener.onInitSuccess(new LevelPlayConfiguration());
        });
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setNetworkData(String network, JSONObject data) {
        networkData.put(network, data);
    }

    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    public static void launchTestSuite(Context context) {
        Log.i("LevelPlay", "Test suite launched (stand-in)");
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        LevelPlayStandIn.impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(LevelPlayImpressionDataListener listener) {
        LevelPlayStandIn.impressionListeners.remove(listener);
    }
}
