/*
 * Opens a URL through a chain of fallbacks. openLink first aims an intent at the single package in
 * targetPackage. If nothing resolves or anything throws, openInBrowser tries each package in a
 * fixed candidate list in order, then an intent with no package set, and finally shows a toast
 * when nothing can handle it. Every launch goes through launchActivity, every intent carries
 * FLAG_ACTIVITY_NEW_TASK, and both entry points prefix the url with a decoded string before
 * parsing it.
 */
package app.util

import strings.StringDecoder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.safedk.android.utils.Logger

object BrowserLauncher {


    /**
     * Package that openLink restricts its first intent to, decoded once when the object is
     * initialised.
     */
    val targetPackage: String =
        StringDecoder.decode("", "")

    fun openLink(activity: Activity, url: String) {
        try {
            val uri =
                Uri.parse(StringDecoder.decode("", "") + url)

            val intent = Intent(
                StringDecoder.decode("", ""),
                uri
            ).apply {
                setPackage(targetPackage)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // A null from resolveActivity means no activity in targetPackage matches, so the wider
            // search in openInBrowser is used instead of letting startActivity fail.
            if (intent.resolveActivity(activity.packageManager) != null) {
                launchActivity(activity, intent)
            } else {
                openInBrowser(activity, url)
            }

        } catch (e: Exception) {
            // Any exception from parsing, building or starting the intent also falls back to
            // openInBrowser rather than propagating.
            openInBrowser(activity, url)
        }
    }

    fun openInBrowser(activity: Activity, url: String) {
        val uri =
            Uri.parse(StringDecoder.decode("", "") + url)

        val candidates = listOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )

        // Candidates are tried in list order and the first whose package resolves an activity is
        // launched; an exception for one candidate is swallowed and the loop moves on to the next.
        for (packageName in candidates) {
            try {
                val intent = Intent(
                    StringDecoder.decode("", ""),
                    uri
                ).apply {
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }


                if (intent.resolveActivity(activity.packageManager) != null) {
                    launchActivity(activity, intent)
                    AppLogger.logDebug(
                        StringDecoder.decode("", "") + packageName
                    )
                    // Returning here skips the remaining candidates and the package-less fallback
                    // below.
                    return

                }
            } catch (e: Exception) {
            }
        }

        // With no package set, resolution considers any installed app that matches the action and
        // URI.
        val intent = Intent(
            StringDecoder.decode("", ""),
            uri
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        if (intent.resolveActivity(activity.packageManager) != null) {
            try {
                AppLogger.logDebug(
                    StringDecoder.decode("", "")
                )
                launchActivity(activity, intent)
            } catch (e: Exception) {
                AppLogger.logDebug(
                    StringDecoder.decode("", "") + e.message
                )

                // An activity resolved but starting it failed, so the message is logged and a long
                // toast is shown.
                Toast.makeText(
                    activity,
                    StringDecoder.decode("", ""),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            // No app matched at all, so the failure is logged and a short toast is shown.
            AppLogger.logDebug(
                StringDecoder.decode("", "")
            )

            Toast.makeText(
                activity,
                StringDecoder.decode("", ""),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Starts the activity through SafeDK's call logging; a null intent is ignored
    fun launchActivity(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
