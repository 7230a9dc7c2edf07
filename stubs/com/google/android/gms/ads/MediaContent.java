// Stand-in for Google Mobile Ads (its API is not served): the media of a native ad (no video here).
package com.google.android.gms.ads;

public final class MediaContent {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() { return videoController; }
    public boolean hasVideoContent() { return false; }
}
