package example

import ad.show.InterstitialManager
import ad.show.SdkCore
import com.evlaLin.mediation.sdk.enums.SdkInitState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** EvlaLinSdk.init + registerSdkListener with the host's config reach the ready state. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    @Test
    fun startUpReachesReady() {
        val listener = HostExample.PrintingListener()
        val activity = HostExample.start(listener)
        assertTrue(SdkCore.initialized)
        assertSame(listener, SdkCore.listener)
        assertSame(activity, SdkCore.currentActivityRef.get())
        assertTrue(SdkCore.sdkReady)
        // the config's (blank) sdk type names the platform the code maps it to: LevelPlay, initialised on its stand-in
        assertEquals("LevelPlayAdapter", InterstitialManager.strategyConfigs.values.single().javaClass.simpleName)
        assertEquals(SdkInitState.SUCCESS, InterstitialManager.initState)
        // the ad configs are registered and their loaders requested on the platform
        assertEquals(5, InterstitialManager.configsByType.values.flatten().size)
        assertTrue(ad.show.AdPool.adCache.values.flatten().any { it.isLoaderReady })
    }
}
