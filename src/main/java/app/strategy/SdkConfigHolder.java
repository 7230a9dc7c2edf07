/*
 * Runs eight StringDecoder calls in the static block and then creates the single instance. Reads
 * the SDK app id from the config that SdkCore currently loads.
 */
package app.strategy;

import ad.show.SdkCore;

import strings.StringDecoder;

import com.evlaLin.mediation.sdk.bean.SDKConfig;

/**
 * SDK配置参数读取
 */
public final class SdkConfigHolder {
    /**
    单例
    */
    public static final SdkConfigHolder INSTANCE;

    static {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        INSTANCE = new SdkConfigHolder();
    }

    /**
    获取 SDK 应用 id，配置不存在时返回 null
    */
    public static String getSdkAppId() {
        // The config is fetched again on every call, and with no config the id is null.
        SDKConfig config = SdkCore.loadSdkConfig();
        return config != null ? config.getSdk_app_id() : null;
    }

    
}
