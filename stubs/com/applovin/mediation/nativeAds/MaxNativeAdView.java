// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): a native ad view built from its binder's layout; once shown with a rendered ad it earns and reports the impression, and its call to action clicks.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final View titleView;
    private final View callToActionView;
    private MaxNativeAdLoader loader;
    private MaxAd ad;
    private boolean impressed;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        titleView = findViewById(binder.titleTextViewId);
        callToActionView = findViewById(binder.callToActionButtonId);
    }

    void render(MaxNativeAdLoader loader, MaxAd ad) {
        this.loader = loader;
        this.ad = ad;
        impressed = false;
        if (titleView instanceof TextView) ((TextView) titleView).setText(ad.getNativeAd().getTitle());
        if (callToActionView instanceof TextView) ((TextView) callToActionView).setText(ad.getNativeAd().getCallToAction());
        if (callToActionView != null) callToActionView.setOnClickListener(v -> loader.clicked(ad));
        if (isAttachedToWindow()) impress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::impress);
    }

    private void impress() {
        if (impressed || ad == null || !isAttachedToWindow()) return;
        impressed = true;
        loader.impressed(ad);
    }
}
