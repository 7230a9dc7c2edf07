/*
 * Listens for the ad-quality SDK's init result and, on success, writes one debug log line under
 * the EventLogger tag.
 */
package ads.levelplay;

import strings.StringDecoder;

import app.util.EventLogger;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

/**
 * 初始化回调，用于监听初始化结果
 */
public final class QualityInitCallback implements ISAdQualityInitListener{

    @Override
    public final void adQualitySdkInitSuccess() {
        EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("", ""));
    }

    @Override
    public final void adQualitySdkInitFailed(ISAdQualityInitError error, String message) {

    }
}
