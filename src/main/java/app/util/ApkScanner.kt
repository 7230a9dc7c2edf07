/*
 * Opens the installed APK as a zip and reports whether any entry lies under the given folder,
 * behind a decoded prefix, and ends with a decoded suffix.
 */
package app.util

import decoder.StringDecoder
import android.content.Context
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object ApkScanner {

    fun hasApkFolder(context: Context, folder: String): Boolean {
        try {
            val apkPath = context.applicationInfo.sourceDir
            ZipFile(apkPath).use { zipFile ->
                val entries: Enumeration<out ZipEntry> = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    val name = entry.name
                    if (
                        (name.startsWith(StringDecoder.decode("", "") +folder + "/") &&
                        name.endsWith(StringDecoder.decode("", ""))
                            ))
                        return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
