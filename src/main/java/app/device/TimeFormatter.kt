/*
 * Formats the current local time or an epoch-millisecond value as text with two patterns built
 * once when the object loads. formatMillis reads the instant in the system default zone and uses
 * the date-only pattern.
 */
package app.device

import strings.StringDecoder
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object TimeFormatter {
    val dateTimeFormatter =
        DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))

    val dateOnlyFormatter =
        DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))

    fun nowDateTime(): String =
        LocalDateTime.now().format(dateTimeFormatter)

    fun nowDate(): String =
        LocalDateTime.now().format(dateOnlyFormatter)

    fun formatMillis(timeInMillis: Long): String {
        val localDateTime = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(timeInMillis),
            ZoneId.systemDefault()
        )
        return localDateTime.format(dateOnlyFormatter)
    }
}
