// Stand-in for the TikTok Business SDK (not served): keeps each tracked event in memory (trackedEvents) and logs it; nothing is sent.
package com.tiktok;

import android.util.Log;

import com.tiktok.appevents.base.TTAdRevenueEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TikTokBusinessSdk {
    public static final List<TTAdRevenueEvent> trackedEvents = new CopyOnWriteArrayList<>();

    private TikTokBusinessSdk() {
    }

    public static void trackTTEvent(TTAdRevenueEvent event) {
        trackedEvents.add(event);
        Log.i("TikTokBusinessSdk", "track " + event);
    }
}
