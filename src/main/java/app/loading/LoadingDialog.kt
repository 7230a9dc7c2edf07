/*
 * Shows a full-screen, dimmed loading dialog that cannot be cancelled and whose close button
 * appears only after eight seconds. Tapping the button asks SdkCore to dismiss the dialog on the
 * main thread, and dismiss cancels the pending reveal.
 */
package app.loading

import ad.show.SdkCore
import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.evlaLin.mediation.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadingDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    private val job: Job?

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.wsdk_loading_dialog)
        window?.let { window ->
            window.attributes?.gravity = Gravity.CENTER
            window.attributes.dimAmount = 0.5f
            val attributes: WindowManager.LayoutParams = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = attributes
        }
        findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        // The close button starts hidden, and back presses and outside touches are disabled above,
        // so the user cannot leave before the delay ends.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(::onCloseClick)
        // 8 秒后显示关闭按钮
        job = CoroutineScope(Dispatchers.Main).launch {
            delay(8000L)
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }
    }

    private fun onCloseClick(view: View) {
        SdkCore.dismissLoadingDialogOnMain()
    }

    override fun dismiss() {
        // Cancelling first stops the delayed coroutine from touching the views of a dismissed
        // dialog.
        job?.cancel()
        super.dismiss()
    }
}
