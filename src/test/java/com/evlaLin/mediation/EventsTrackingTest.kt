/*
 * Checks in real time that AppLifecycleTracker.launchTime grows by the 5-second tick while the
 * started activity is in front, and stays put once the activity is paused and stopped.
 */
package com.evlaLin.mediation

import ad.show.AppLifecycleTracker
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import example.HostExample
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Periodic tracking (the 5-second tick that counts the time played) runs while the game is in front. */
@RunWith(RobolectricTestRunner::class)
class EventsTrackingTest {
    @Test
    fun periodicTrackingTicksWhileTheGameIsInFront() {
        val activity = HostExample.start()
        val before = AppLifecycleTracker.launchTime
        // The tick runs off the main looper, so the test waits 5.5 s of wall time, which is enough
        // for one tick to add at least 5000.
        Thread.sleep(5500)
        assertTrue(AppLifecycleTracker.launchTime >= before + 5000)
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(activity); callActivityOnStop(activity) }
        // Idling lets the lifecycle work posted by the pause and stop run before the value is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val paused = AppLifecycleTracker.launchTime
        Thread.sleep(5500)
        // An unchanged value after another 5.5 s shows that no tick ran in the background.
        assertEquals(paused, AppLifecycleTracker.launchTime)
    }
}
