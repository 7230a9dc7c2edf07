package app.device

import strings.StringDecoder
import android.content.Context
import java.util.zip.ZipFile

object ApkEntryChecker {
    /**
     * Scans the APK's ZIP entries under directory [dirName].
     * Returns true as soon as a matching entry is found, false otherwise
     * or when the APK can't be read.
     */
    fun hasApkDirEntry(context: Context, dirName: String): Boolean {
        val path = StringDecoder.decode("", "") + dirName + "/"

        return try {
            val sourceDir = context.applicationInfo.sourceDir
            ZipFile(sourceDir).use { zip ->
                val entries = zip.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    if (entry.name.startsWith(path) &&
                        entry.name.endsWith(StringDecoder.decode("", ""))
                    ) {
                        return true
                    }
                }
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
