/*
 * Runs the Play in-app review. requestReview asks ReviewManager for a ReviewInfo, and when that
 * task succeeds, launchReviewFlow shows the flow with it. A failure at either step logs the
 * message and falls back to openStorePage. openStorePage builds an Intent whose data URI ends with
 * the app's package name. If starting it throws, the SdkCore listener, when one is set, receives
 * onReviewTriggerFail.
 */
package app.review

import ad.callbacks.SdkCore
import app.device.AppLogger
import strings.StringDecoder
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.safedk.android.utils.Logger

fun launchReviewFlow(manager: ReviewManager, activity: Activity, task: Task<*>) {
    // The complete listener fires on failure too, so only a successful task's result is cast to
    // ReviewInfo; failures go to the failure listener.
    if (task.isSuccessful) {
        manager.launchReviewFlow(activity, task.result as ReviewInfo).apply {
            addOnCompleteListener { onReviewFlowComplete(it) }
            addOnFailureListener { onLaunchFailed(activity, it) }
        }
    }
}

fun requestReview(activity: Activity) {
    val manager = ReviewManagerFactory.create(activity)
    manager.requestReviewFlow().apply {
        addOnCompleteListener { launchReviewFlow(manager, activity, it) }
        addOnFailureListener { onRequestFailed(activity, it) }
    }
}

fun onReviewFlowComplete(task: Task<*>) {
    if (task.isSuccessful) {
        AppLogger.logDebug(AppLogger.tag, StringDecoder.decode("", ""))
    }
}

fun onLaunchFailed(activity: Activity, ex: Exception) {
    AppLogger.logDebug(AppLogger.tag, StringDecoder.decode("", "") + ex.localizedMessage)
    openStorePage(activity)
}

// Fallback when the in-app review flow cannot be shown.
fun openStorePage(activity: Activity) {
    AppLogger.logDebug(AppLogger.tag, StringDecoder.decode("", ""))
    try {
        Intent(StringDecoder.decode("", "")).apply {
            data = Uri.parse(StringDecoder.decode("", "") + activity.packageName)
            `package` = StringDecoder.decode("", "")
        }.apply { startActivitySafely(activity, this) }
    } catch (exception: Exception) {
        AppLogger.logDebug(AppLogger.tag, StringDecoder.decode("", "") + exception.localizedMessage)
        SdkCore.listener?.onReviewTriggerFail(StringDecoder.decode("", ""))
    }
}

fun onRequestFailed(activity: Activity, ex: Exception) {
    AppLogger.logDebug(AppLogger.tag, StringDecoder.decode("", "") + ex.localizedMessage)
    openStorePage(activity)
}

fun startActivitySafely(activity: Activity, intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
    // A null intent returns without starting anything, but the SafeDK log line above has already
    // been written.
    if (intent == null) {
        return
    }
    activity.startActivity(intent)
}
