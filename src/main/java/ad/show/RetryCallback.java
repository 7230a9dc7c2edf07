/*
 * Decides whether the owning placement keeps the slot or hands it to a native ad once a competing
 * placement is offered. With no competitor, or when the owner's ecpm is at least the competitor's,
 * the owner's placement id is bound to a new StrategyAdListener with the rewarded flag. Otherwise
 * a bottom native ad is shown through InterstitialManager and a coded event is sent to the tracker
 * with the interstitial type name. Each branch logs a debug line and the callback always returns
 * true.
 */
package ad.show;

import com.evlaLin.mediation.sdk.enums.AdErrorCode;
import com.evlaLin.mediation.sdk.enums.NativePosition;

import java.util.LinkedHashMap;

import ad.display.AdLoader2;
import ad.display.AdPlacement;

import app.device.AppLogger;
import strings.StringDecoder;
import app.util.ThinkingTracker;

import kotlin.jvm.functions.Function1;

public final class RetryCallback implements Function1<AdPlacement, Boolean> {
    public final AdPlacement owner;
    public final String placementId;
    public final boolean rewarded;

    public RetryCallback(AdPlacement adPlacement, String str, boolean z2) {
        this.owner = adPlacement;
        this.placementId = str;
        this.rewarded = z2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Boolean invoke(AdPlacement adPlacement) {
        String msg1;

        if (adPlacement == null) {
            msg1 = StringDecoder.StringDecoder.decode("", "");
            AppLogger.logDebug(AppLogger.TAG, msg1);
            LinkedHashMap linkedHashMap = InterstitialManager.strategyConfigs;
            this.owner.bindCallback(this.placementId, new StrategyAdListener(this.rewarded));
        } else {
            AdLoader2 adLoader2 = this.owner.loader;
            // If loader is null, use a default low value.
            double d = adLoader2 != null ? adLoader2.ecpm : 0.01;

            AdLoader2 adLoader22 = adPlacement.loader;
            // The defaults differ so that when both loaders are missing the owner wins: 0.01 >=
            // 0.001 takes the first branch and binds the strategy listener.
            double d2 = adLoader22 != null ? adLoader22.ecpm : 0.001;

            if (d >= d2) {
                msg1 = StringDecoder.StringDecoder.decode("", "");
                AppLogger.logDebug(AppLogger.TAG, msg1);
                LinkedHashMap linkedHashMap2 = InterstitialManager.strategyConfigs;
                this.owner.bindCallback(this.placementId, new StrategyAdListener(this.rewarded));
            } else {
                msg1 = StringDecoder.StringDecoder.decode("", "");
                AppLogger.logDebug(AppLogger.TAG, msg1);

                LinkedHashMap linkedHashMap3 = InterstitialManager.strategyConfigs;
                InterstitialManager.showNative(StringDecoder.StringDecoder.decode("", ""), this.rewarded, NativePosition.Bottom, 0, 0, this.placementId);

                // Code 10000020 is resolved through the SDK's code table, and its code and message
                // go to the tracker with the placement id and interstitial type name.
                AdErrorCode code = AdErrorCode.Companion.fromCode(10000020);
                String adUnitId = this.placementId;
                String s2 = AdType.INTERSTITIAL.getTypeName();
                ThinkingTracker.INSTANCE.trackCodedEvent(adUnitId, code.getCode(), s2, code.getMessage());
            }
        }
        return Boolean.TRUE;
    }
}
