/*
 * Drives the device vibrator for a one-shot pulse or a waveform. On first call, both methods fetch
 * the Vibrator system service from the passed Application into the shared vibrator field. They
 * return silently if it is missing or the hardware has no vibrator. vibratePattern logs an error
 * and returns on bad arrays, but clamps an out-of-range repeat index instead of rejecting it.
 */
package app.util

import strings.StringDecoder
import android.app.Application
import android.os.VibrationEffect
import android.os.Vibrator
import kotlin.math.min

object Vibration {
    /**
     * Cached across calls; once set it is reused even if a different Application is passed later.
     */
    var vibrator: Vibrator? = null

    fun vibrate(application: Application, duration: Long, amplitude: Int) {
        if (vibrator == null) {
            vibrator =
                application.getSystemService(StringDecoder.decode("", "")) as Vibrator?
        }
        if (vibrator == null || !vibrator!!.hasVibrator()) {
            return
        }
        // An amplitude below 1 selects -1, the platform's default amplitude; larger values are
        // capped at 255, so 300 becomes 255.
        val vibrationEffect =
            if (amplitude < 1) {
                VibrationEffect.createOneShot(duration, -1)
            } else {
                VibrationEffect.createOneShot(duration, min(255, amplitude))
            }
        vibrator?.vibrate(vibrationEffect)
    }
    
    /**
     * 波形震动
     * @param pattern 震动序列（毫秒），相邻数据表示“开-停-开-停”的时差
     * @param amplitudes 振幅数组，数组值为 1-255，对应 pattern 中相应项的振动强度, 0 表示取消震动
     * @param repeat 波形重复循环开始索引，-1 为不重复一次性震动
     */
    fun vibratePattern(application: Application, pattern: LongArray?, amplitudes: IntArray?, repeat: Int) {
        if (vibrator == null) {
            vibrator =
                application.getSystemService(StringDecoder.decode("", "")) as Vibrator?
        }
        if (vibrator == null || !vibrator!!.hasVibrator()) {
            return
        }

        // 边界判断
        if (pattern == null || pattern.isNullOrEmpty()) {
            val fileName = StringDecoder.decode("", "")
            AppLogger.logError(fileName)
            return
        }
        
        // 边界判断
        if (amplitudes == null || amplitudes.isNullOrEmpty()) {
            val fileName = StringDecoder.decode("", "")
            AppLogger.logError(fileName)
            return
        }
        
        // 边界判断
        if (pattern.size != amplitudes.size) {
            val fileName = StringDecoder.decode("", "")
            AppLogger.logError(fileName)
            return
        }
        
        // Working copy of repeat so it can be clamped: with 4 timings, repeat 7 becomes 3 and -5
        // becomes -1, while -1 and 0 to 3 pass unchanged.
        var repeatIndex = repeat
        // 边界判断
        if (repeat != -1 && (repeat < 0 || repeat >= pattern.size)) {
            val string = if (repeat < -1) {
                val fileName = StringDecoder.decode("", "")
                val fileName2 = StringDecoder.decode("", "")
                StringBuilder().append(fileName).append(repeat).append(fileName2).toString()
            } else {
                val fileName = StringDecoder.decode("", "")
                val fileName2 = StringDecoder.decode("", "")
                StringBuilder().append(fileName).append(repeat).append(fileName2).toString()
            }
            AppLogger.logError(string)
            // 索引越界：小于 -1 时不重复，否则从最后一项开始循环
            repeatIndex = if (repeat < -1) -1 else pattern.size - 1
        }
        
        val vibrationEffect = if (repeatIndex == -1) {
            // repeat，表示不重复的一次性波形
            VibrationEffect.createWaveform(pattern, amplitudes, -1)
        } else {
            // 波形重复循环
            VibrationEffect.createWaveform(pattern, amplitudes, repeatIndex)
        }

        // With a repeat index of 0 or more, the waveform loops until the vibrator is cancelled.
        vibrator?.vibrate(vibrationEffect)
    }
}
