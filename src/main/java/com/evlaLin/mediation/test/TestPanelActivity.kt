/*
 * Hosts three test fragments in a swipeable ViewPager2 with matching tabs, running full screen
 * with the system bars hidden. onCreate publishes the activity through SdkCore.lastActivityRef,
 * which FragmentThree's purchase handlers read. onDestroy hides the banner, flushes pending loads
 * through InterstitialManager and then clears that reference.
 */
package com.evlaLin.mediation.test

import strings.StringDecoder
import ad.show.InterstitialManager
import ad.show.SdkCore
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewpager2.widget.ViewPager2
import app.device.AppLogger
import app.fragment.TestPanelPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.evlaLin.mediation.R
import java.lang.ref.SoftReference

class TestPanelActivity : AppCompatActivity() {
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wsdk_activity_test_panel)
        val windowInsetsController = WindowCompat.getInsetsController(
            window,
            window.decorView
        )
        // The bars stay hidden and reappear only temporarily when the user swipes from an edge.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // The reference is stored before the pages are built, so it is in place by the time a
        // purchase button can be clicked.
        SdkCore.lastActivityRef = SoftReference(this)
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)

        // 创建Fragment列表
        val fragments = listOf(
            FragmentOne(),
            FragmentTwo(),
            FragmentThree()
        )

        // 设置适配器
        val adapter = TestPanelPagerAdapter(this, fragments)
        // The adapter must be set before the mediator below is attached, because attach builds the
        // tabs from the adapter's pages.
        viewPager.adapter = adapter

        // 启用用户滑动
        viewPager.isUserInputEnabled = true

        // 关联TabLayout和ViewPager2
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, i ->
            configureTab(tab, i)
        }).attach()
    }

    companion object {
        private fun configureTab(tab: TabLayout.Tab, position: Int) {
            // Positions 0 to 2 get their own labels. Any later position gets a shared prefix plus
            // its 1-based number, so position 3 ends with 4.
            tab.text = when (position) {
                0 -> StringDecoder.decode(
                    "",
                    ""
                )

                1 -> StringDecoder.decode(
                    "",
                    ""
                )

                2 -> StringDecoder.decode(
                    "",
                    ""
                )

                else -> StringDecoder.decode("", "") + (position + 1)
            }
        }
    }

    override fun onDestroy() {
        // SDK cleanup and clearing the shared activity reference come before super.onDestroy.
        // After this, purchase clicks see a null reference and do nothing.
        InterstitialManager.hideBanner("")
        InterstitialManager.flushPendingLoads()
        SdkCore.lastActivityRef.clear()
        AppLogger.logDebugWithTag(
            AppLogger.ADSDK_TAG,
            StringDecoder.decode("", "")
        )
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val windowInsetsController = WindowCompat.getInsetsController(
            window,
            window.decorView
        )

        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // The bars are hidden again on every resume, not only in onCreate, so they are hidden each
        // time the activity returns to the foreground.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }
}
