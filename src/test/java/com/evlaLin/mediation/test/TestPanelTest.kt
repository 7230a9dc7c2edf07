package com.evlaLin.mediation.test

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import example.HostExample
import org.junit.Assert.assertEquals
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
    private val heard = mutableListOf<String>()
    private val listener = object : HostExample.PrintingListener() {
        override fun heard(callback: String) { heard += callback }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openPanel(beforeOpen: () -> Unit = {}): TestPanelActivity {
        val host = HostExample.start(listener)
        beforeOpen()
        EvlaLinSdk.showTestPanel()
        idle()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(TestPanelActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(TestPanelActivity::class.java, intent).setup().get()
    }

    private fun page(panel: TestPanelActivity, index: Int): View {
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
        assertEquals("max-app-key", one.text(R.id.tv_max_sdk_key))
        assertEquals("inter-unit()", one.text(R.id.tv_ad_inter_pos))
        assertEquals("SUCCESS", page(panel, 1).text(R.id.tv_ad_sdk_statu))
        page(panel, 2)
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
        assertEquals("[lib/arm64-v8a/libold.so])", one.text(R.id.tv_app_16_page_size))
        // the clipboard is asked for by a hidden (blank) name: the host hands it under that name
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        shadowOf(app).setSystemService("", clipboard)
        one.findViewById<View>(R.id.bt_package_copy).performClick()
        assertEquals(app.packageName, clipboard.primaryClip!!.getItemAt(0).text)
    }
}
