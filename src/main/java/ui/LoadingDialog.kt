/*
 * Builds a full-screen loading dialog that cannot be cancelled, with a close icon that starts
 * hidden and is shown by CloseButtonTimer after its delay. The timer runs in a Main-dispatcher
 * coroutine started in init. dismiss cancels that job before closing, so the icon is not changed
 * after the dialog is gone. Tapping the icon calls SdkCore.dismissLoadingDialog instead of
 * dismissing the dialog directly.
 */
package ui

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.evlaLin.mediation.R
import ad.show.SdkCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class LoadingDialog(
    activity: Activity,
    themeResId: Int
) : Dialog(activity, themeResId) {

    private val job: Job

    init {
        setCanceledOnTouchOutside(false)
        // With back press and outside taps both disabled, the close icon is the user's way to
        // leave the dialog.
        setCancelable(false)
        setContentView(R.layout.wsdk_loading_dialog)

        window?.let {
            it.attributes?.gravity = Gravity.CENTER
            it.attributes.dimAmount = 0.5f
            it.attributes = it.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }

        findViewById<ImageView>(R.id.iv_close).apply {
            visibility = View.GONE
            setOnClickListener { SdkCore.dismissLoadingDialog() }
        }

        // The close button only becomes visible after a delay.
        job = CoroutineScope(Dispatchers.Main).launch {
            CloseButtonTimer(this@LoadingDialog).start()
        }
    }

    override fun dismiss() {
        job.cancel()
        super.dismiss()
    }
}
