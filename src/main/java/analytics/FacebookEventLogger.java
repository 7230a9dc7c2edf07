/*
 * Sends a revenue event through the app's shared Facebook AppEventsLogger, with an event name
 * chosen from a numeric value type. logEvent only logs an error when the Facebook SDK is not
 * initialized. It does nothing for a type that has no name. It sends the event only when SdkCore
 * holds both a current activity and a logger.
 */
package analytics;

import ad.show.SdkCore;

import app.device.AppLogger;

import strings.StringDecoder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public final class FacebookEventLogger {
    public static final FacebookEventLogger INSTANCE = new FacebookEventLogger();

    public static final String eventNameA = StringDecoder.decode("", "");

    public static final String eventNameB = StringDecoder.decode("", "");

    public static final String eventNameC = StringDecoder.decode("", "");

    public static final String eventNameD = StringDecoder.decode("", "");

    public static final String eventNameE = StringDecoder.decode("", "");

    public static final String valueTag = StringDecoder.decode("", "");

    public static final String eventNameF = StringDecoder.decode("", "");

    public static void logEvent(int valueType, double revenue) {
        String eventName;
        if (!FacebookSdk.isInitialized()) {
            AppLogger.error(AppLogger.tag, StringDecoder.decode("", ""));
        } else {
            // Types 3 and 7 both map to eventNameA; type 6, and any value outside 1 to 7, gets the
            // empty name and sends nothing.
            if (valueType == 1) {
                eventName = eventNameC;
            } else if (valueType == 2) {
                eventName = eventNameB;
            } else if (valueType == 3) {
                eventName = eventNameA;
            } else if (valueType == 4) {
                eventName = eventNameE;
            } else if (valueType == 5) {
                eventName = eventNameD;
            } else if (valueType == 7) {
                eventName = eventNameA;
            } else {
                eventName = "";
            }
            if (!TextUtils.isEmpty(eventName)) {
                // The activity is only checked for presence; the event itself goes through
                // SdkCore's stored logger, not one built from the activity.
                Activity activity = SdkCore.currentActivityRef.get();
                if (activity != null) {
                    Bundle params = new Bundle();
                    params.putString(StringDecoder.decode("", ""), eventName);
                    params.putString(StringDecoder.decode("", ""), valueTag);
                    AppEventsLogger logger = SdkCore.facebookLogger;
                    if (logger != null) {
                        logger.logEvent(StringDecoder.decode("", ""), revenue, params);
                    }
                }

                // Runs whenever a name was chosen, even when no activity or logger was there, so
                // this line does not prove the event was sent.
                AppLogger.debug(AppLogger.tag, StringDecoder.buildString("", "", (new StringBuilder()).append(StringDecoder.decode("", "")).append(revenue)));
            }
        }
    }
}
