// Stand-in for AppLovin MAX (the served version lacks the one-argument constructor the code calls): a banner view; it loads on the main thread, earns and reports its impression once shown, and a tap is its click.
package com.applovin.mediation.ads;

import android.widget.FrameLayout;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean displayed;

    public MaxAdView(String adUnitId) {
        // The view is built on MaxStandInAd.appContext, whereas the real constructors take a
        // Context from the caller.
        super(MaxStandInAd.appContext);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        MaxStandInAd.answerLoad(adUnitId, MaxAdFormat.BANNER, loaded -> {
            if (listener == null) return;
            ad = loaded;
            displayed = false;
            listener.onAdLoaded(loaded);
            // Each load shows one ad, and nothing reloads it on a timer, unlike the real banner,
            // which refreshes itself.
            display();
        }, (id, error) -> {
            if (listener != null) listener.onAdLoadFailed(id, error);
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MaxStandInAd.MAIN.post(this::display);
    }

    private void display() {
        if (displayed || ad == null || listener == null || !isAttachedToWindow()) return;
        displayed = true;
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        listener.onAdDisplayed(ad);
    }
}
