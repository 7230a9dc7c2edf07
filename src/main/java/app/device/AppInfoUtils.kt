/*
 * Reads facts about the app's own installed package through PackageManager and ApplicationInfo
 * (manifest meta-data, display label, version code, SDK levels and APK size) and copies text to
 * the clipboard with a toast. The methods keep no state and each takes a Context. A lookup that
 * throws is printed and replaced by a fallback of null, 0L or -1.0 instead of propagating.
 */
package app.device

import strings.StringDecoder
import ad.callbacks.AdTracker
import ad.callbacks.StringWithSuffix
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import java.io.File

object AppInfoUtils {
    /**
     * Reads a string meta-data value from the app's AndroidManifest.
     */
    fun getMetaDataString(context: Context, key: String): String? {
        // Returns null both when the package lookup fails and when the manifest has no meta-data
        // bundle or no entry for key; without GET_META_DATA the bundle is not filled in.
        return try {
            val info: ApplicationInfo =
                context.packageManager
                    .getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
            info.metaData?.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Get the app's human-readable name.
     */
    fun getAppName(context: Context): String? {
        val pm: PackageManager = context.packageManager
        return try {
            val info: ApplicationInfo = pm.getApplicationInfo(
                context.packageName, 0
            )
            // A null result comes only from the package lookup throwing.
            val label = pm.getApplicationLabel(info)
            label.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Get the app's version code (long on API 28+, int on older).
     */
    fun getVersionCode(context: Context): Long {
        val pm: PackageManager = context.packageManager
        return try {
            val info = pm.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28; older devices only have the int field, widened
            // so callers always get a Long, and a failed lookup yields 0L.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    fun getMinSdkVersion(context: Context): Int {
        return context.applicationInfo.minSdkVersion
    }

    fun getTargetSdkVersion(context: Context): Int {
        return context.applicationInfo.targetSdkVersion
    }

    /**
     * contentKey becomes the clip's label and content its text; the AdTracker call runs first, so
     * it is made even if the clipboard write later fails.
     */
    fun copyToClipboard(context: Context, contentKey: String?, content: String?) {
        AdTracker.track(contentKey, StringDecoder.decode("", ""),
            "", "", content)
        val clipboard = context.getSystemService(StringDecoder.decode("", ""))
                as ClipboardManager
        val clip = ClipData.newPlainText(contentKey, content)
        clipboard.setPrimaryClip(clip)
        val toas = StringBuilder()
        Toast.makeText(
            context,
            StringWithSuffix.buildStringWith("",
                "", toas, content),
            Toast.LENGTH_SHORT).show()
    }

    fun getApkSizeMb(context: Context): Double {
        return try {
            val ai = context.packageManager
                .getApplicationInfo(context.packageName, 0)
            val file = File(ai.sourceDir)
            // Megabytes are bytes divided by 1024 twice (5,242,880 bytes gives 5.0), then
            // formatted with the decoded pattern and parsed back to Double; any failure, including
            // that parse, returns -1.0.
            String.format(StringDecoder.decode("", ""), file.length() / 1024.0 / 1024.0)
                .toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            -1.0
        }
    }
}
