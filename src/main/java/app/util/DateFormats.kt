/*
 * Formats the current local time, or an epoch-second timestamp, with two formatters built once
 * from decoded patterns, and finds where a local day starts. DateTimeFormatter is immutable, so
 * the shared instances can be used from any thread.
 */
package app.util

import strings.StringDecoder
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar

object DateFormats {
    val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))
    val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))

    fun formatNow(): String = LocalDateTime.now().format(dateFormatter)

    fun formatNowTime(): String = LocalDateTime.now().format(dateTimeFormatter)

    fun formatEpochSeconds(timestampSeconds: Long): String {
        // Uses the device's default zone, so the same timestamp can format differently on devices
        // set to other zones.
        val time = LocalDateTime.ofInstant(Instant.ofEpochSecond(timestampSeconds), ZoneId.systemDefault())
        return time.format(dateTimeFormatter)
    }

    // Start of the local day containing the given epoch second, in epoch seconds.
    fun truncateToSecond(timestampSeconds: Long): Long {
        val calendar = Calendar.getInstance()
        // Seconds are scaled to milliseconds before the clock fields are cleared, and the result
        // is scaled back, dropping nothing since the milliseconds are already zero.
        calendar.timeInMillis = timestampSeconds * 1000L
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis / 1000L
    }
}
