/*
 * Runs the Google Play in-app review and falls back to the app's store page when requesting or
 * launching the review fails. requestReview asks a ReviewManager for ReviewInfo, and launchReview
 * starts the flow only if that request succeeded. Failures in either step are logged and then call
 * openStorePage. That method builds an intent from decoded strings and the activity's package
 * name. If starting the intent throws, it reports the failure to SdkCore.listener.
 */
package app.review

import ad.show.SdkCore
import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.device.AppLogger
import strings.StringDecoder
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewHelper {

    fun requestReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        // The complete listener also fires on failure; launchReview ignores unsuccessful tasks,
        // leaving them to the failure listener below.
        request.addOnCompleteListener {
            launchReview(manager, activity, it)
        }
        request.addOnFailureListener { handleRequestError(activity, it) }
    }

    private fun launchReview(
        manager: ReviewManager,
        activity: Activity,
        task: Task<ReviewInfo>
    ) {
        if (task.isSuccessful) {
            val flow = manager.launchReviewFlow(activity, task.result)
            // Success is logged only when the finished launch task reports success.
            flow.addOnCompleteListener { logReviewSuccess(it) }
            flow.addOnFailureListener { handleReviewError(activity, it) }
        }
    }

    private fun logReviewSuccess(task: Task<*>) {
        if (task.isSuccessful) {
            val successMessage =  StringDecoder.decode("", "")
            AppLogger.logDebug(AppLogger.TAG, successMessage)
        }
    }

    private fun handleReviewError(activity: Activity, e: Exception) {
        val errorMessage =  StringDecoder.decode("", "") + e.localizedMessage
        AppLogger.logDebug(AppLogger.TAG, errorMessage)
        openStorePage(activity)
    }

    private fun handleRequestError(activity: Activity, e: Exception) {
        val errorMessage =  StringDecoder.decode("", "") + e.localizedMessage
        AppLogger.logDebug(AppLogger.TAG, errorMessage)
        openStorePage(activity)
    }

    /**
     * Public, so callers can open the store page directly without trying the review flow.
     */
    fun openStorePage(activity: Activity) {
        val logMessage =  StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, logMessage)
        try {

            val intent = Intent( StringDecoder.decode("", ""))
            intent.data =
                Uri.parse( StringDecoder.decode("", "") + activity.packageName)
            // Restricting the intent to one package makes startActivity throw if that app cannot
            // handle it, which the catch below handles.
            intent.setPackage( StringDecoder.decode("", ""))
            activity.startActivity(intent)
        } catch (e: Exception) {
            val errorMessage =  StringDecoder.decode("", "") + e.localizedMessage
            AppLogger.logDebug(AppLogger.TAG, errorMessage)
            // With no listener set, the failure is only logged.
            SdkCore.listener?.onReviewTriggerFail(StringDecoder.decode("", ""))

        }
    }
}
