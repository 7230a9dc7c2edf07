/*
 * Opens a URI built by putting a decoded prefix before the caller's text, using an intent with a
 * decoded action. openUri first targets one fixed package. If nothing there resolves, or any step
 * throws, it falls back to openInAnyApp. That method tries a fixed list of packages in order, then
 * an intent with no package, and shows a toast when even that fails. Every intent carries
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context would also work.
 */
package app.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import strings.StringDecoder

object ExternalLinkOpener {

    @JvmField
    val targetPackage = StringDecoder.decode("", "")

    @JvmStatic
    fun openUri(activity: Activity, uriString: String) {
        try {
            val uri = Uri.parse(StringDecoder.decode("", "") + uriString)
            val intent = Intent(StringDecoder.decode("", ""), uri).apply {
                setPackage(targetPackage)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // resolveActivity returns null when no matching activity is installed or visible to
            // this app under Android's package visibility rules.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                openInAnyApp(activity, uriString)
            }
        } catch (e: Exception) {
            // The fallback gets the raw uriString and adds the prefix itself, so the prefix is
            // never doubled.
            openInAnyApp(activity, uriString)
        }
    }

    @JvmStatic
    fun openInAnyApp(activity: Activity, uriString: String) {
        val uri = Uri.parse(StringDecoder.decode("", "") + uriString)

        // Order matters: the first package that resolves is started, and the later ones are never
        // tried.
        val candidatePackages = listOf(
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

        for (packageName in candidatePackages) {
            // An exception from one package, such as a failed start, only skips that package.
            try {
                val packageIntent = Intent(StringDecoder.decode("", ""), uri).apply {
                    setPackage(packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                if (packageIntent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(packageIntent)
                    AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + packageName)
                    // Returning here skips the no-package intent and the toasts.
                    return
                }
            } catch (e: Exception) {
                // try the next package
            }
        }

        // With no package set, the system picks the handler or asks the user to choose.
        val defaultIntent = Intent(StringDecoder.decode("", ""), uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        if (defaultIntent.resolveActivity(activity.packageManager) != null) {
            try {
                AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
                activity.startActivity(defaultIntent)
            } catch (e: Exception) {
                AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + e.message)
                // A long toast means a handler resolved but failed to start; the short one below
                // means nothing resolved.
                Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_LONG).show()
            }
        } else {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show()
        }
    }
}
