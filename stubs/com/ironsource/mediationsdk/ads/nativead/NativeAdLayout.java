// Stand-in for ironSource (the served SDK can't run here): the root of a native ad's layout; once shown with its ad it reports the impression, and a tap on a registered view is a click.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class NativeAdLayout extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();
    private LevelPlayNativeAd nativeAd;

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View view) { assetViews.add(view); }
    public void setIconView(View view) { assetViews.add(view); }
    public void setMediaView(LevelPlayMediaView view) { assetViews.add(view); }
    public void setCallToActionView(View view) { assetViews.add(view); }
    public void setBodyView(View view) { assetViews.add(view); }

    public void registerNativeAdViews(LevelPlayNativeAd ad) {
        nativeAd = ad;
        for (View v : assetViews) if (v != null) v.setOnClickListener(x -> ad.click());
        if (isAttachedToWindow()) ad.impress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) post(nativeAd::impress);
    }
}
