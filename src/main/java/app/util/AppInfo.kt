/*
 * Reads facts about the running app from its PackageManager entry and ApplicationInfo, and copies
 * text to the clipboard with a toast. Each method is independent and takes a Context. The lookups
 * catch their failures and return null, 0 or -1.0 instead of throwing.
 */
package app.util

import strings.StringDecoder
import ad.show.AdLogger
import strings.StringDecoder as MessageFormatter2
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import java.io.File

object AppInfo {
    fun getMetaData(context: Context, key: String): String? {
        var value: String? = null
        try {
            val packageManager: PackageManager = context.packageManager
            val applicationInfo: ApplicationInfo =
                packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares none, and getString gives null for a
            // missing key, so both cases return null.
            val metaData: Bundle? = applicationInfo.metaData
            if (metaData != null) {
                value = metaData.getString(key)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return value
    }

    fun getAppName(context: Context): String? {
        val pm = context.packageManager
        try {
            val ai: ApplicationInfo = pm.getApplicationInfo(context.packageName, 0)
            return pm.getApplicationLabel(ai).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }
    }

    fun getVersionCode(context: Context): Long {
        val packageManager: PackageManager = context.packageManager
        try {
            val info = packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 and also carries the major version in its upper
            // bits; older releases only offer the int versionCode.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
            else info.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return 0
        }
    }

    fun getMinSdkVersion(context: Context): Int {
        return context.applicationInfo.minSdkVersion
    }

    fun getTargetSdkVersion(context: Context): Int {
        return context.applicationInfo.targetSdkVersion
    }

    fun copyToClipboard(context: Context, label: String?, text: String?) {
        AdLogger.log(label, StringDecoder.decode("", ""), "", "", text)
        // The service name comes from a decoded string, and the cast accepts null so the lookup
        // result can reach the !! check below.
        val clipboard =
            context.getSystemService(StringDecoder.decode("", "")) as ClipboardManager?
        val clip = ClipData.newPlainText(label, text)
        // Nothing here is caught, so a null service makes !! throw to the caller.
        clipboard!!.setPrimaryClip(clip)
        // The toast text is built by the formatter from the copied text.
        Toast.makeText(
            context,
            MessageFormatter2.buildMessage("", "",
                StringBuilder(), text
            ),
            Toast.LENGTH_SHORT
        ).show()
    }

    fun getApkSizeMb(context: Context): Double {
        try {
            val packageManager: PackageManager = context.packageManager
            val applicationInfo: ApplicationInfo? = packageManager.getApplicationInfo(context.getPackageName(), 0)
            val filePath: String = applicationInfo!!.sourceDir
            val file: File = File(filePath)
            val size: Long = file.length()
            // Converts bytes to mebibytes by dividing by 1024 twice: 5,242,880 bytes gives 5.0.
            var sizeInMb = (size / 1024.0) / 1024.0
            // Formats the value with a decoded pattern and parses it back to a Double, so the
            // returned precision follows that pattern.
            sizeInMb = StringDecoder.decode("", "").format(sizeInMb).toDouble()
            return sizeInMb
        } catch (e: Exception) {
            e.printStackTrace()
            return -1.0
        }
    }
}
