/*
 * Plays one-shot and waveform vibrations through one Vibrator cached in this object. Both methods
 * lazily fetch the system service by a decoded name on first use. Both return silently when no
 * vibrator exists or the device has no vibration hardware. vibratePattern also validates and
 * normalises its arrays and repeat index, then hands them to VibrationEffect.
 */
package app.device

import strings.StringDecoder
import ad.callbacks.IntAppender
import ad.callbacks.StringBuilderResolver
import android.app.Application
import android.os.VibrationEffect
import android.os.Vibrator
import kotlin.math.min

object Vibrations {

    /**
     * Shared by both methods and filled from whichever Application arrives first. Later contexts
     * are not used once it is set.
     */
    var vibrator: Vibrator? = null

    /**
     * 单次震动
     * 不需要检查依赖必选项, 编译器自动实现
     *
     * @param context 上下文
     * @param milliseconds 时长（支持0）
     * @param amplitude 强度[0-255]
     */
    fun vibrate(
        context: Application,
        milliseconds: Long,
        amplitude: Int
    ) {
        // Lazy lookup. If getSystemService returns null, the lookup is retried on the next call.
        if (vibrator == null) {
            vibrator = context.getSystemService(
                StringDecoder.decode("", ""),
            )
                    as Vibrator?
        }
        if (vibrator == null || vibrator?.hasVibrator() == false) {
            return
        }

        // Amplitudes below 1 map to DEFAULT_AMPLITUDE and amplitudes above 255 are capped. For
        // example, 0 gives the default, 300 gives 255 and 128 stays 128.
        val calculatedAmplitude = if (amplitude < 1) {
            VibrationEffect.DEFAULT_AMPLITUDE
        } else {
            min(255, amplitude)
        }

        val vibrationEffect = VibrationEffect.createOneShot(milliseconds, calculatedAmplitude)
        vibrator?.vibrate(vibrationEffect)
    }

    /**
     * 波形震动
     * 不需要检查依赖必选项, 编译器自动实现
     *
     * @param context 上下文
     * @param timings 时间集合
     * @param amplitudes 强度集合
     * @param repeat 开始震动执行的索引 -1无循环
     */
    fun vibratePattern(
        context: Application,
        timings: LongArray?,
        amplitudes: IntArray?,
        repeat: Int
    ) {
        if (vibrator == null) {
            vibrator = context.getSystemService(
                StringDecoder.decode("", ""),
            )
                    as Vibrator?
        }
        if (vibrator == null || vibrator?.hasVibrator() == false) {
            return
        }

        // Each failed check below logs an error and returns without vibrating.
        if (timings == null || timings.isEmpty()) {
            AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        if (amplitudes == null || amplitudes.isEmpty()) {
            AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        // Each timing pairs with the amplitude at the same index, so both arrays must be the same
        // length.
        if (timings.size != amplitudes.size) {
            AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        var adjustedRepeat = repeat
        if (repeat != -1) {
            when {
                // This branch is reached only for a repeat outside -1 and 0 to size-1.
                repeat < 0 || repeat >= timings.size -> {
                    // Here, repeat >= -1 means repeat >= size, which clamps to the last index. For
                    // example, with 4 timings a repeat of 7 becomes 3, and a repeat of -5 becomes
                    // -1, meaning no loop.
                    adjustedRepeat = if (repeat >= -1) {
                        AppLogger.logErrorWithTag(
                            AppLogger.tag,
                            StringBuilderResolver.resolve("", "", IntAppender.append("", "", StringBuilder(), repeat))
                        )
                        timings.size - 1
                    } else {
                        AppLogger.logErrorWithTag(
                            AppLogger.tag,
                            StringBuilderResolver.resolve("", "", IntAppender.append("", "", StringBuilder(), repeat))
                        )
                        -1
                    }
                }
            }
        } else {
            adjustedRepeat = -1
        }

        // A non-negative repeat loops the pattern from that index until the vibration is
        // cancelled.
        val vibrationEffect = VibrationEffect.createWaveform(
            timings,
            amplitudes,
            adjustedRepeat
        )
        vibrator?.vibrate(vibrationEffect)
    }

}
