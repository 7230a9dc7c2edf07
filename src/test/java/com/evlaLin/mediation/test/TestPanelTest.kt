/*
 * Starts the SDK through HostExample with four products configured, opens the test panel from
 * EvlaLinSdk.showTestPanel and drives its three pages through their views. openPanel waits for the
 * product fetch, runs an optional hook, then takes the intent the host started and builds
 * TestPanelActivity from it. page switches the pager and returns the view of the fragment tagged
 * "f" plus the index. Callbacks reach the tests through the listener, which appends each one to
 * heard.
 */
package com.evlaLin.mediation.test

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.EditText
import android.widget.Spinner
import app.purchase.PurchaseTracker
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.bean.GpConfig
import com.evlaLin.mediation.sdk.bean.ProduceBean
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.AdBanType
import example.HostExample
import example.HostExample.Companion.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteOrder

/** The test panel opened from EvlaLinSdk.showTestPanel after start-up, and the main action of each page. */
@RunWith(RobolectricTestRunner::class)
class TestPanelTest {
    /**
     * A copy-on-write list lets the test thread filter it while callbacks are being added.
     */
    private val heard = java.util.concurrent.CopyOnWriteArrayList<String>()
    private val listener = HostExample.recorder(heard)

    // The game's config lists a consumable, two non-consumables and a subscription; the panel opens once they are fetched
    private fun openPanel(beforeOpen: () -> Unit = {}): TestPanelActivity {
        val gp = GpConfig(mutableListOf(ProduceBean("coins", "0.99")), mutableListOf(ProduceBean("noads", "2.99"), ProduceBean("gold", "9.99")),
            mutableListOf(ProduceBean("vip", "4.99")))
        val host = HostExample.start(listener, Gson().fromJson(HostExample.CONFIG, SDKConfig::class.java).copy(sdk_app_id = "app-1", gp_config = gp))
        // There are four products in all (coins, noads, gold, vip). The loop waits up to 500
        // rounds of idle plus 10 ms, then goes on even if fewer are cached.
        repeat(500) { if (PurchaseTracker.productInfoCache.size < 4) { idle(); Thread.sleep(10) } }
        // This runs after the fetch and before the panel opens, so a test can set what the panel
        // reads, such as the APK path that page one scans.
        beforeOpen()
        EvlaLinSdk.showTestPanel()
        idle()
        // Robolectric records activities started from the host; the panel's intent is taken from
        // there and must name TestPanelActivity.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(TestPanelActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume, so its pages and views
        // exist.
        return Robolectric.buildActivity(TestPanelActivity::class.java, intent).setup().get()
    }

    private fun page(panel: TestPanelActivity, index: Int): View {
        // The page switches without smooth scrolling, and the idle lets its fragment attach before
        // the tag lookup.
        panel.viewPager.setCurrentItem(index, false)
        idle()
        return panel.supportFragmentManager.findFragmentByTag("f$index")!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showTestPanelOpensThreePagesFilledFromTheRunningSdk() {
        val panel = openPanel()
        assertEquals(3, panel.tabLayout.tabCount)
        val one = page(panel, 0)
        assertEquals(panel.packageName, one.text(R.id.tv_package))
        // This is the max_appKey of CONFIG; the next line expects CONFIG's interIds ad_pos
        // followed by "()".
        assertEquals("max-app-key", one.text(R.id.tv_max_sdk_key))
        assertEquals("inter-unit()", one.text(R.id.tv_ad_inter_pos))
        assertEquals("SUCCESS", page(panel, 1).text(R.id.tv_ad_sdk_statu))
    }

    @Test
    fun pageOneChecksTheInstalledApkForPageSizeAndCopiesThePackage() {
        val app = RuntimeEnvironment.getApplication()
        val one = page(openPanel {
            app.applicationInfo.sourceDir = PageSizeCheckTest.apk(
                "lib/arm64-v8a/libnew.so" to PageSizeCheckTest.elf(ByteOrder.LITTLE_ENDIAN, align = 0x4000),
                "lib/arm64-v8a/libold.so" to PageSizeCheckTest.elf(ByteOrder.LITTLE_ENDIAN, align = 0x1000),
            ).path
        }, 0)
        // Only the 4 KB-aligned library is listed; PageSizeCheckTest sorts the same 0x1000 case
        // into queue and index.
        assertEquals("[lib/arm64-v8a/libold.so])", one.text(R.id.tv_app_16_page_size))
        // the clipboard is asked for by a hidden (blank) name: the host hands it under that name
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        shadowOf(app).setSystemService("", clipboard)
        one.findViewById<View>(R.id.bt_package_copy).performClick()
        assertEquals(app.packageName, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun pageTwoShowsTheAdOfTheChosenScene() {
        val two = page(openPanel(), 1)
        Thread.sleep(900) // the SDK ignores a show within 800 ms of another
        // Position 1 of the scene spinner gives the scene heard below, level_end.
        two.findViewById<Spinner>(R.id.sp_inter_scene).setSelection(1)
        idle()
        two.findViewById<View>(R.id.tv_inter_show).performClick()
        idle(1)
        // Waits past the 800 ms gap again, this time after the interstitial show.
        Thread.sleep(900)
        two.findViewById<EditText>(R.id.et_rv_scene).setText("reward-p")
        two.findViewById<View>(R.id.tv_rv_show).performClick()
        idle(1)
        // Only the show callbacks are kept, in order: the interstitial's chosen scene, then the
        // typed rewarded scene.
        assertEquals(listOf("onInterstitialShow level_end", "onRewardVideoShow reward-p"), heard.filter { "Show" in it })
    }

    @Test
    fun pageTwoSkipsALevelWithoutItsIdAndUnbansOnlyTheUncheckedType() {
        EvlaLinSdk.setRemoveAd(AdBanType.ALL, true)
        val two = page(openPanel(), 1)
        // The level-start click with a blank id has no assertion and must simply not throw.
        two.findViewById<EditText>(R.id.et_level_id).setText("")
        two.findViewById<View>(R.id.tv_lv_start).performClick()
        // With every ban on, this click unchecks reward. Only the REWARD ban is lifted, and the
        // all box is expected to end unchecked.
        two.findViewById<CheckBox>(R.id.cb_reward).performClick()
        assertFalse(EvlaLinSdk.isRemoveAd(AdBanType.REWARD))
        assertTrue(EvlaLinSdk.isRemoveAd(AdBanType.INSERT))
        assertFalse(two.findViewById<CheckBox>(R.id.cb_all).isChecked)
        EvlaLinSdk.setRemoveAd(AdBanType.ALL, false) // the bans are kept for the process: the other tests show ads
    }

    @Test
    fun pageThreeSkipsAVibrationItCannotRead() {
        val three = page(openPanel(), 2)
        // "1s" is not a number. Below, "100," ends in an empty element and "x" is given as the
        // repeat flag. The test has no assertion and passes if neither click throws.
        three.findViewById<EditText>(R.id.et_vibrate_short_time).setText("1s")
        three.findViewById<EditText>(R.id.et_vibrate_short_amplitude).setText("80")
        three.findViewById<View>(R.id.bt_vibrate_short).performClick()
        three.findViewById<EditText>(R.id.et_vibrate_long_pattern).setText("100,")
        three.findViewById<EditText>(R.id.et_vibrate_long_amplitudes).setText("80")
        three.findViewById<EditText>(R.id.et_vibrate_long_isRepeat).setText("x")
        three.findViewById<View>(R.id.bt_vibrate_long).performClick()
    }

    @Test
    fun pageThreeListsTheProductsAndBuysTheChosenOne() {
        val three = page(openPanel(), 2)
        val consumable = three.findViewById<Spinner>(R.id.sp_consume_product)
        // Only coins is a consumable in openPanel's config.
        assertEquals(listOf("coins"), (0 until consumable.count).map { consumable.getItemAtPosition(it) })
        // The non-consumables are noads then gold, so position 1 buys gold, the product the
        // failure names.
        three.findViewById<Spinner>(R.id.sp_non_consume_product).setSelection(1)
        idle()
        three.findViewById<View>(R.id.tv_non_consume_purchase).performClick()
        // the billing stand-in answers unpaid: the purchase of the chosen product ends at the order step
        assertTrue(HostExample.await(heard, "onPurchaseFail").matches(Regex("onPurchaseFail gold 22000[0-9]")))
    }
}
