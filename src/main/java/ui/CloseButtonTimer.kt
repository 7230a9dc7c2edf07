/*
 * Waits eight seconds, then shows the LoadingDialog's close icon; cancelling during the delay
 * leaves the icon hidden.
 */
package ui

import android.view.View
import android.widget.ImageView
import com.evlaLin.mediation.R
import kotlinx.coroutines.delay

internal class CloseButtonTimer(
    private val dialog: LoadingDialog
) {

    suspend fun start() {
        delay(8_000)
        dialog.findViewById<ImageView>(R.id.iv_close)
            .visibility = View.VISIBLE
    }
}
