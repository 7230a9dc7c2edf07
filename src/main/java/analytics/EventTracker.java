/*
 * Reports a typed value event to Facebook App Events. reportEvent first requires an initialised
 * Facebook SDK, logging an error and returning otherwise. It then picks one of the event names
 * decoded once at class load, and only while SdkCore holds a current activity and a logger does it
 * log one event with that value and a bundle carrying the name. A debug line with the value
 * follows for any mapped type, whether or not the event was sent.
 */
package analytics;

import strings.StringDecoder;
import ad.show.SdkCore;

import app.device.AppLogger;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public final class EventTracker {
    public static final String typeThreeEventName;
    public static final String typeTwoEventName;
    public static final String typeOneEventName;
    public static final String typeFiveEventName;
    public static final String typeFourEventName;

    public static final EventTracker INSTANCE = new EventTracker();

    static {
        typeThreeEventName = StringDecoder.StringDecoder.decode("", "");
        typeTwoEventName = StringDecoder.StringDecoder.decode("", "");
        typeOneEventName = StringDecoder.StringDecoder.decode("", "");
        typeFiveEventName = StringDecoder.StringDecoder.decode("", "");
        typeFourEventName = StringDecoder.StringDecoder.decode("", "");
    }

    public static void reportEvent(int eventType, double value) {
        String str;
        if (!FacebookSdk.isInitialized()) {
            str = StringDecoder.StringDecoder.decode("", "");
            AppLogger.logError(AppLogger.TAG, str);
            return;
        }

        // Types 3 and 7 share the same event name; unknown types map to an empty name
        String eventName;
        if (eventType == 1) eventName = typeOneEventName;
        else if (eventType == 2) eventName = typeTwoEventName;
        else if (eventType == 3) eventName = typeThreeEventName;
        else if (eventType == 4) eventName = typeFourEventName;
        else if (eventType == 5) eventName = typeFiveEventName;
        else if (eventType == 7) eventName = typeThreeEventName;
        else eventName = "";

        // Returning here also skips the debug line at the end, so an unmapped type such as 6
        // leaves no trace in the log.
        if (TextUtils.isEmpty(eventName)) {
            return;
        } else {
            // The event is only sent to Facebook while an activity is alive
            if (SdkCore.currentActivityRef.get() != null) {
                Bundle bundle = new Bundle();
                bundle.putString(StringDecoder.StringDecoder.decode("", ""), eventName);
                bundle.putString(StringDecoder.StringDecoder.decode("", ""), StringDecoder.StringDecoder.decode("", ""));

                // The logger is read from SdkCore on each call; if it is unset the event is
                // dropped silently, yet the debug line below still runs.
                AppEventsLogger logger = SdkCore.facebookLogger;
                if (logger != null) {
                    logger.logEvent(StringDecoder.StringDecoder.decode("", ""), value, bundle);
                }
            }
        }

        String logMsg = StringDecoder.format("", "", new StringBuilder()
                .append(StringDecoder.StringDecoder.decode("", "")).append(value));
        AppLogger.logDebug(AppLogger.TAG, logMsg);
    }
}
