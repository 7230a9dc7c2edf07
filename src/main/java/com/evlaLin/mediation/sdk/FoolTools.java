/*
 * Loads a native library by a decoded name in a static initializer, then exposes static native
 * methods whose results come entirely from that library.
 */
package com.evlaLin.mediation.sdk;

import strings.StringDecoder;

import android.content.Context;

public class FoolTools {

    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // native method here can be called; a failed load throws UnsatisfiedLinkError.
        System.loadLibrary(StringDecoder.decode(""
                ,""));
    }

    public static native String method01(String input);
    public static native boolean isYou(Context context, String abi);
    public static native boolean isFool(Context context, String abi);
    public static native boolean isCute(Context context, String abi);

    public static native boolean isGarbage(Context context, String abi);

}
