/*
 * Reads the app id from the SDK config that SdkCore loads.
 */
package app.ads;

import ad.show.SdkCore;

import strings.StringDecoder;

import android.app.Application;

import com.evlaLin.mediation.sdk.bean.SDKConfig;

public final class AppIdProvider {
    public static final AppIdProvider INSTANCE;

    static {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        INSTANCE = new AppIdProvider();
    }

    /**
     * A null result means either that no config was loaded or that the config carries no id, so
     * callers must handle null in both cases.
     */
    public static String getAppId() {
        Application application = SdkCore.application;
        String appId = null;
        SDKConfig sdkConfig = SdkCore.loadSdkConfig();
        if (sdkConfig != null) {
            appId = sdkConfig.getSdk_app_id();
        }
        return appId;
    }

}
