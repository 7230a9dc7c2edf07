// Stand-in for SafeDK's Logger (build-time instrumentation, no artifact): logs what it is given.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
