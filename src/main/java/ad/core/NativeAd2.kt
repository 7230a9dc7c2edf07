/*
 * Provides a base for native ads that sit in a FrameLayout container and are reloaded by a
 * background timer. start2 stops any earlier timer, builds a RepeatingTask whose callback hands
 * this ad to onTimeout, and launches the task's runner on the default dispatcher. pause cancels
 * the running job but keeps the task, resume relaunches it, and stop cancels it and drops the
 * task. onTimeout marks the ad loaded and asks it to reload when it has an ad unit. updateLayout
 * sizes and places the container from the screen size, and getEcpmThreshold reads a numeric
 * threshold from the strategy config.
 */
package ad.core

import ad.callbacks.SdkCore
import ad.callbacks.StringBuilderResolver
import android.app.Activity
import android.content.res.Configuration
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import app.ads.AdStrategyManager
import app.device.AppLogger
import app.device.RepeatingTask
import app.device.RepeatingTaskRunner
import app.device.ScreenUtils
import com.evlaLin.mediation.sdk.enums.NativePosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder

abstract class NativeAd2 : AdLoader2() {


    /**
     * Chooses which margin and gravity updateLayout applies; Bottom is the default.
     */
    var position: NativePosition = NativePosition.Bottom
    /**
     * Offset in units of a 1334-high design, scaled to the real screen height in updateLayout.
     */
    var bottomOffset: Int = 0
    /**
     * Margin in units of a 750-wide design, subtracted from the screen width in portrait layouts.
     */
    var sideMargin: Int = 0
    var container: FrameLayout? = null
    var loaded: Boolean = false

    /**
     * Current timer; null before start2 and after stop, and in that case pause and resume do
     * nothing.
     */
    var task: RepeatingTask? = null

    abstract fun loadAd(adId: String)

    abstract fun destroy()
    
    
    fun pause() {
        // Only an active job is cancelled; the task object is kept so resume can relaunch it.
        task?.let { task ->
            if (task.job?.isActive == true) {
                task.job?.cancel()
                val elapsed = task.elapsedMillis
                val start = System.currentTimeMillis()
                task.elapsedMillis = System.currentTimeMillis() - start + elapsed
            }

            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve(
                    "", "",
                    StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)
                )
            )
        }


    }


    fun resume() {

        task?.let { task ->

            if (task.job == null || task.job?.isActive == false) {
                System.currentTimeMillis()
                // A runner is launched only when there is no job or the previous one is no longer
                // active, so calling resume twice does not start two runners.
                task.job = CoroutineScope(Dispatchers.Default).launch {


                    RepeatingTaskRunner(task)

                }
            }

            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve(
                    "", "",
                    StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)
                )
            )

        }

    }


    /**
     * 启动定时任务
     */
    fun start2() {
        // When the ad unit equals this decoded constant the timer is not started and only a log
        // entry is written.
        if (adUnit == StringDecoder.decode("", "")) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve(
                    "", "",
                    StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)
                        .append(StringDecoder.decode("", "")).append(adUnit)
                )
            )
            return
        }
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringDecoder.decode("", "") + pendingAdId + StringDecoder.decode("", "") + "30000"
        )

        // Stopping first cancels any earlier timer, so a repeated start2 replaces the previous
        // timer instead of adding a second one.
        stop()
        // The callback passes this ad to onTimeout.
        val newTask = RepeatingTask {
            onTimeout(this)
        }
        task = newTask


        // This is the same guard as in resume: the runner is launched only if the new task has no
        // active job.
        if (newTask.job == null || newTask.job?.isActive == false) {
            System.currentTimeMillis()
            newTask.job = CoroutineScope(Dispatchers.Default).launch {
                RepeatingTaskRunner(newTask)
            }
        }

    }


    /**
     * 按屏幕尺寸调整容器的宽度、边距与位置
     */
    fun updateLayout() {
        var activity: Activity? = null
        // The activity source depends on the ad unit: the decoded constant selects cachedObjectB,
        // and any other value tries cachedObjectA and then falls back to currentActivity.
        if (adUnit == StringDecoder.decode("", "")) {
            activity = SdkCore.cachedObjectB.get() as Activity?
        } else {
            activity = SdkCore.cachedObjectA.get() as Activity?
            if (activity == null) {
                activity = SdkCore.currentActivity.get() as Activity?
            }
        }
        if (activity != null) {
            // Returns without changes when there is no container or it has no layout params.
            val params = container?.layoutParams as FrameLayout.LayoutParams? ?: return


            val patentW = ScreenUtils.getScreenWidth(activity)
            val patentH = ScreenUtils.getScreenHeight(activity)


            // Landscape uses the full screen height as the width. In portrait, sideMargin is
            // scaled from a 750-wide design, so a 1080-pixel screen with sideMargin 30 gives 1080
            // - 43.2 = 1036.8, truncated to 1036.
            val width = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                (patentH * 1.0).toInt()
            } else {
                (patentW - sideMargin * patentW / 750f).toInt()
            }


            val height = ScreenUtils.getScreenHeight(activity)
            params.width = width
            // Scales bottomOffset from a 1334-high design with integer division, so an offset of
            // 100 on a 2668-pixel-high screen gives a 200-pixel margin.
            val bottomM = (bottomOffset * height) / 1334
            // Top and Bottom center horizontally at that edge, while any other position centers
            // both ways and still applies the scaled value as a top margin.
            when (position) {
                NativePosition.Bottom -> {
                    params.bottomMargin = bottomM
                    params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }

                NativePosition.TOP -> {
                    params.topMargin = bottomM
                    params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                }

                else -> {
                    params.topMargin = bottomM
                    params.gravity = Gravity.CENTER
                }
            }


            // Reassigning the params makes the container lay out again with the new values.
            container?.layoutParams = params
        }
    }


    /**
     * Clears both the job and the task reference, so later pause or resume calls do nothing until
     * start2 runs again.
     */
    fun stop() {


        task?.let { task ->
            val job = task.job
            if (job != null) {
                job.cancel()
            }
            task.job = null
            this.task = null
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve(
                    "", "",
                    StringBuilder().append(StringDecoder.decode("", "")).append(pendingAdId)
                )
            )

        }


    }


    companion object {


        /**
         * 从策略配置读取阈值，缺省为 0.001
         */
        fun getEcpmThreshold(): Double {
            // Returned unchanged when no strategy exists, the key is absent, the value cannot be
            // parsed or the conversion throws.
            var result = 0.001
            AdStrategyManager.getStrategy(StringDecoder.decode("", ""))?.let { common ->

                val keyText = StringDecoder.decode("", "")
                if (common.ad_cond.containsKey(keyText)) {
                    try {
                        var temp: Any? = common.ad_cond[keyText]
                        // result is a Double here, so the Double branch does the work: a Number
                        // such as 2 becomes 2.0, a string such as "0.05" becomes 0.05, and an
                        // unparseable string or any other type falls back to 0.001.
                        when (result::class) {
                            Int::class -> temp = when (temp) {
                                is Number -> temp.toInt()
                                is String -> temp.toIntOrNull() ?: result
                                else -> result
                            }

                            Double::class -> temp = when (temp) {
                                is Number -> temp.toDouble()
                                is String -> temp.toDoubleOrNull() ?: result
                                else -> result
                            }

                            String::class -> {
                                temp = temp.toString()
                                if (temp == StringDecoder.decode("", "")) {
                                    temp = result
                                }
                            }

                            Boolean::class -> temp = when (temp) {
                                is Boolean -> temp
                                is String -> temp.toBooleanStrictOrNull() ?: result
                                else -> result
                            }

                            else -> if (temp !is Double) {
                                temp = result
                            }
                        }
                        // The cast sits inside try, so a failure leaves result at its previous
                        // value.
                        result = temp as Double
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }


            }
            return result
        }


        fun onTimeout(nativeAd: NativeAd2) {
            // TextUtils.isEmpty treats null and empty alike, and either case skips the reload and
            // only logs.
            if (!TextUtils.isEmpty(nativeAd.adUnit)) {
                AppLogger.logDebugWithTag(
                    AppLogger.tag,
                    StringBuilderResolver.resolve(
                        "", "",
                        StringBuilder().append(StringDecoder.decode("", "")).append(nativeAd.pendingAdId)
                    )
                )
                // Marks the ad loaded, then asks it to reload through the inherited reload.
                nativeAd.loaded = true
                nativeAd.reload()
            } else {
                AppLogger.logDebugWithTag(
                    AppLogger.tag,
                    StringBuilderResolver.resolve(
                        "", "",
                        StringBuilder().append(StringDecoder.decode("", "")).append(nativeAd.pendingAdId)
                    )
                )
            }
        }


    }


}
