// Stand-in for Google Mobile Ads (its API is not served): the video of a native ad's media, to which callbacks are attached.
package com.google.android.gms.ads;

public final class VideoController {
    public abstract static class VideoLifecycleCallbacks {}

    private VideoLifecycleCallbacks videoLifecycleCallbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) { videoLifecycleCallbacks = callbacks; }
}
