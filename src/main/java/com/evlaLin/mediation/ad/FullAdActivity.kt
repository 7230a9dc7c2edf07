/*
 * Shows a full-screen ad page whose close button appears only after a countdown. launch stores a
 * callback and starts this activity from SdkCore's current activity. onCreate reads the countdown
 * from the ad strategy, publishes the page in SdkCore.pendingActivityRef, starts the timer and
 * then invokes the callback with true. The countdown runs as a main-thread coroutine that onPause
 * halts through closeTimerActive and onResume restarts from the seconds left. Closing cancels the
 * pending InterstitialManager load and finishes without a transition animation.
 */
package com.evlaLin.mediation.ad

import strings.StringDecoder
import ad.show.InterstitialManager
import ad.show.SdkCore
import ad.display.NativeAd2
import app.strategy.AdStrategyManager
import app.device.AppLogger

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.evlaLin.mediation.R

import java.lang.ref.SoftReference
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FullAdActivity : Activity() {

    private var timeText: TextView? = null
    private var closeButton: ImageView? = null

    /**
     * True while the countdown should keep ticking. The coroutine checks it after each one-second
     * delay, so clearing it stops the count at the next tick, not at once.
     */
    private var closeTimerActive = false
    private var closeJob: Job? = null
    /**
     * Seconds still left before the close button shows; it carries the remaining count across
     * pause and resume.
     */
    private var countdownSeconds = 15

    companion object {
        // 全局回调
        var mOpenCallBack: ((Boolean) -> Boolean)? = null

        // Shows the native ad full screen over the current activity; the callback binds it once the page is up
        fun launch(callback: (Boolean) -> Boolean) {
            mOpenCallBack = callback
            // With no current activity held, nothing starts, though the callback stays stored.
            val activity = SdkCore.currentActivityRef.get() ?: return
            activity.startActivity(Intent(activity, FullAdActivity::class.java))
            activity.overridePendingTransition(0, 0)
        }

        fun onCloseClicked(act: FullAdActivity, view: View?) {
            // The pending load is cancelled before finishing, so the ad is dropped along with the
            // page.
            InterstitialManager.cancelLoad(StringDecoder.decode("", ""))
            act.finish()
            act.overridePendingTransition(0, 0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        }

        // 同步处理广告横竖屏适配
        InterstitialManager.pendingLoads[StringDecoder.decode("", "")]?.loader?.apply {
            // Only a NativeAd2 loader is relaid out for the new orientation; other loader types
            // are left as they are.
            if (this is NativeAd2) {
                this.updateLayout()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.wsdk_layout_full_ad)

        // 沉浸式状态栏
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        //继承全局配置
        // 拉取仅需的参数(只支持int)
        val strategy = AdStrategyManager.getStrategy(StringDecoder.decode("", ""))
        countdownSeconds = 15
        strategy?.let {
            val key = StringDecoder.decode("", "")
            val adCond = it.ad_cond
            // Accepts a number or a numeric string and falls back to 15 otherwise; for example
            // "10" gives 10 and "abc" gives 15.
            countdownSeconds = if (adCond.containsKey(key)) {
                try {
                    when (val raw = adCond[key]) {
                        is Number -> raw.toInt()
                        is String -> raw.toIntOrNull() ?: 15
                        else -> 15
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    15
                }
            } else 15
        }

        // Exposes this page to SdkCore until onDestroy clears the reference.
        SdkCore.pendingActivityRef = SoftReference(this)

        timeText = findViewById(R.id.tv_time)
        closeButton = findViewById(R.id.iv_ad_close)

        timeText?.apply {
            text = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), countdownSeconds)
        }

        // Starting here sets closeTimerActive, so the onResume that follows onCreate does not
        // restart the count.
        startCloseTimer(countdownSeconds)

        closeButton?.setOnClickListener { onCloseClicked(this, it) }

        // Called last, after the layout, views and timer are in place.
        mOpenCallBack?.invoke(true)
    }

    override fun onDestroy() {
        SdkCore.pendingActivityRef.clear()
        super.onDestroy()
    }

    // Back presses are ignored while the ad is shown
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    override fun onPause() {
        super.onPause()
        // Only clears the flag, so the loop exits on its next tick without decrementing and the
        // remaining seconds are kept.
        pauseCloseTimer()
    }

    override fun onResume() {
        super.onResume()
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        resumeCloseTimer()
    }

    // 暂停关闭按钮计时
    fun pauseCloseTimer() {
        closeTimerActive = false
    }

    // 恢复关闭按钮计时
    fun resumeCloseTimer() {
        // Restarts from the seconds left: paused with 7 left, it resumes at 7. At zero nothing
        // restarts and the close button stays shown.
        if (!closeTimerActive && countdownSeconds > 0) {
            closeTimerActive = true
            startCloseTimer(countdownSeconds)
        }
    }

    fun startCloseTimer(duration: Int = 15) {
        // Cancels any earlier job so only one countdown coroutine runs, and hides the close button
        // again.
        stopCloseTimer()
        countdownSeconds = duration
        closeTimerActive = true

        closeJob = CoroutineScope(Dispatchers.Main).launch {
            // Count down once a second while the timer runs, then reveal the close button
            while (countdownSeconds > 0 && closeTimerActive) {
                delay(1000)
                // Checked again after the delay so that a pause during the wait does not take off
                // a second.
                if (!closeTimerActive) break
                countdownSeconds--
                timeText?.text = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), countdownSeconds)
            }
            // Also reached when the loop breaks on pause, so the button shows only once the count
            // has actually run out.
            if (countdownSeconds <= 0) {
                timeText?.visibility = View.GONE
                closeButton?.visibility = View.VISIBLE
            }
        }
    }

    fun stopCloseTimer() {
        closeJob?.cancel()
        closeJob = null
        closeTimerActive = false
        timeText?.visibility = View.VISIBLE
        closeButton?.visibility = View.GONE
    }
}
