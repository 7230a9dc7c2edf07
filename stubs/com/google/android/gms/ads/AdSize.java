// Stand-in for Google Mobile Ads (its API is not served): a banner size.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored adaptive banner: the given width in dp, about a seventh of it high, 50 to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 7)));
    }

    int heightPx(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
