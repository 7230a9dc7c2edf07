/*
 * Decrements the activity's close countdown once per second and rewrites the timer label each
 * time. It then shows either the close icon or the timer. It must be called from a coroutine.
 */
package ad.show

import android.view.View
import app.codec.StringDecoder
import com.evlaLin.mediation.ad.FullAdActivity
import kotlinx.coroutines.delay
import java.util.Locale

/** Counts down the close-button timer and swaps the timer for the close icon at zero. */
suspend fun closeCountdown(activity: FullAdActivity) {
    // Clearing timerRunning ends the loop within about one second.
    while (activity.timerRunning && activity.closeCountdown > 0) {
        delay(1000L)
        activity.closeCountdown--
        activity.timeText?.text = String.format(
            Locale.ENGLISH,
            StringDecoder.decode("", ""),
            activity.closeCountdown
        )
    }
    // A nonzero count means the loop stopped early, for example paused at 3, so the timer stays
    // visible and the icon hidden.
    if (activity.closeCountdown == 0) {
        activity.timeText?.visibility = View.GONE
        activity.closeIcon?.visibility = View.VISIBLE
    } else {
        activity.timeText?.visibility = View.VISIBLE
        activity.closeIcon?.visibility = View.GONE
    }
}
