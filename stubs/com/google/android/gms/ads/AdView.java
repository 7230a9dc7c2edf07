// Stand-in for Google Mobile Ads (its API is not served): a banner view; it loads on the main thread, earns and counts its impression once shown, and a tap is its click.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (responseInfo != null && adListener != null) adListener.onAdClicked();
        });
    }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    public ResponseInfo getResponseInfo() { return responseInfo; }

    /**
     * Only the minimum height follows the size here, and it can be set again, whereas Google
     * Mobile Ads throws if a size is already set.
     */
    public void setAdSize(AdSize size) {
        setMinimumHeight(size.heightPx(getContext()));
    }

    public void loadAd(AdRequest request) {
        StandInAd.MAIN.post(() -> {
            // With no listener set nothing loads in this stub, whereas Google Mobile Ads loads the
            // banner without one.
            if (adListener == null) return;
            if (StandInAd.isBlank(adUnitId)) {
                adListener.onAdFailedToLoad(LoadAdError.blankAdUnit());
                return;
            }
            responseInfo = new ResponseInfo();
            impressed = false;
            adListener.onAdLoaded();
            if (isAttachedToWindow()) impress();
        });
    }

    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
        responseInfo = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandInAd.MAIN.post(this::impress);
    }

    private void impress() {
        if (impressed || responseInfo == null || !isAttachedToWindow()) return;
        impressed = true;
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(StandInAd.paidValue());
        if (adListener != null) adListener.onAdImpression();
    }
}
