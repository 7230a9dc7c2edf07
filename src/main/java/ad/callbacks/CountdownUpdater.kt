/*
 * Counts the full-screen ad's close timer down once per second, writing each remaining value into
 * timeText. It stops when the timer is deactivated or reaches zero, then shows either the close
 * button or the time text.
 */
package ad.callbacks

import android.view.View
import com.evlaLin.mediation.ad.FullAdActivity
import kotlinx.coroutines.delay
import java.util.Locale
import strings.StringDecoder

internal suspend fun updateCountdown(activity: FullAdActivity) {
    var remaining = activity.countdownSeconds
    if (activity.closeTimerActive && remaining > 0) {
        while (true) {
            delay(1000L)
            remaining = --activity.countdownSeconds
            activity.timeText?.text =
                String.format(Locale.ENGLISH, StringDecoder.decode("", ""), remaining)
            if (!activity.closeTimerActive) {
                break
            }
            if (activity.countdownSeconds <= 0) {
                break
            }
        }
    }

    // Only an exact zero reveals the close button; for example, starting at 3 it shows 2, 1, 0 and
    // then swaps views, while stopping early keeps the button hidden.
    if (activity.countdownSeconds == 0) {
        activity.timeText?.visibility = View.GONE
        activity.closeButton?.visibility = View.VISIBLE
    } else {
        activity.timeText?.visibility = View.VISIBLE
        activity.closeButton?.visibility = View.GONE
    }
}
