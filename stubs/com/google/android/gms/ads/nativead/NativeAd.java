// Stand-in for Google Mobile Ads (its API is not served): a native ad with a headline and a call to action; it earns and counts its impression when its view is shown, and a tap on the call to action is its click.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAd;

public final class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final ResponseInfo responseInfo = new ResponseInfo();
    private final MediaContent mediaContent = new MediaContent();
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressed;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getHeadline() { return "Stand-in ad"; }
    public String getBody() { return null; }
    public String getCallToAction() { return "Open"; }
    public Image getIcon() { return null; }
    public String getPrice() { return null; }
    public String getStore() { return null; }
    public Double getStarRating() { return null; }
    public String getAdvertiser() { return null; }
    public MediaContent getMediaContent() { return mediaContent; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
    }

    void impress() {
        if (impressed || adListener == null) return;
        impressed = true;
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StandInAd.paidValue());
        adListener.onAdImpression();
    }

    void click() {
        if (adListener != null) adListener.onAdClicked();
    }
}
