/*
 * Bridges a mediation SDK callback to showing an ad: onCall logs two debug lines, the second
 * ending with the bean's name, then asks the tracker to show an ad in the stored activity for the
 * bean's app key.
 */
package ad.show;

import android.app.Activity;

import com.evlaLin.mediation.sdk.bean.BusinessBean;
import com.evlaLin.mediation.sdk.bean.WCallback;

import ad.display.AdTracker;

import app.device.AppLogger;
import strings.StringDecoder;

public final class BusinessCallback implements WCallback {
    public final BusinessBean bean;
    public final AdTracker listener;
    public final Activity activity;

    public BusinessCallback(BusinessBean businessBean, AdTracker adTracker, Activity activity) {
        this.bean = businessBean;
        this.listener = adTracker;
        this.activity = activity;
    }

    /**
     * The result must be a non-null Boolean or the cast throws before the ad is shown; its true or
     * false value does not change what follows.
     */
    @Override // com.evlaLin.mediation.sdk.bean.WCallback
    public final void onCall(Object result) {
        ((Boolean) result).booleanValue();
        String msg1 = StringDecoder.StringDecoder.decode("", "");
        String tag = AppLogger.TAG;
        AppLogger.logDebug(tag, msg1);
        AppLogger.logDebug(tag, StringDecoder.StringDecoder.decode("", "") + bean.getName());
        listener.showAd(activity, bean.getAppKey());
    }
}
