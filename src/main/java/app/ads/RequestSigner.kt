/*
 * Builds request signatures. Parameters are sorted by key and joined as key=value pairs with a
 * separator, then a suffix is added. The string is hashed with MessageDigest, and each byte is
 * formatted by formatByte; the result is stored back into the same map under a signature key.
 * signParams accepts nullable values, while addCommonParams first adds a timestamp in seconds, the
 * app version name, a version string resource and the time-zone id.
 */
package app.ads

import ad.show.SdkCore
import android.app.Application
import com.evlaLin.mediation.R
import java.security.MessageDigest
import java.util.Base64
import java.util.TimeZone
import java.util.TreeMap

/**
 * 请求签名工具类
 */
object RequestSigner {

    /**
     * 获取应用版本号
     */
    fun getVersionName(application: Application): String {
        val pm = application.packageManager
        // Any lookup failure, such as NameNotFoundException, yields an empty version instead of an
        // exception; a null versionName also becomes empty.
        val pkg = try {
            pm.getPackageInfo(application.packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return pkg?.versionName ?: ""
    }

    /**
     * 参数签名
     * @param map 待签名参数 Map（原地修改，添加签名字段）
     * @return 添加签名字段后的参数 Map
     */
    fun signParams(map: MutableMap<String, Any?>): MutableMap<String, Any?> {
        // TreeMap sorts keys in natural String order, so the signature does not depend on the
        // caller's map order. One key name is excluded case-insensitively, and null values become
        // empty strings.
        val list: MutableMap<String, String> = TreeMap()
        for ((key, value) in map) {
            if (!key.equals(sd("", ""), ignoreCase = true)) {
                list[key] = value?.toString() ?: ""
            }
        }

        val buffer = StringBuilder()
        for ((key, value) in list) {
            // A second, exact-match check skips one more key name while joining.
            if (sd("", "") == key) continue
            if (buffer.isNotEmpty()) buffer.append(sd("", ""))
            buffer.append("$key=$value")
        }
        buffer.append(sd("", ""))
        val sign = hashString(buffer.toString())
        // The signature is written into the caller's own map, and that same instance is returned.
        map[sd("", "")] = sign
        return map
    }

    /**
     * 添加默认公共参数并签名
     */
    fun addCommonParams(map: MutableMap<String, String>): MutableMap<String, String> {
        // Whole seconds: 12,345 ms becomes "12".
        map[sd("", "")] = (System.currentTimeMillis() / 1000L).toString()
        map[sd("", "")] = getVersionName(SdkCore.requireApplication())
        map[sd("", "")] = SdkCore.requireApplication().getString(R.string.wonder_os_google_version)
        map[sd("", "")] = getTimeZoneId()

        // Uses the same ordering as signParams, but through EntryKeyComparator, with a
        // LinkedHashMap that keeps the sorted order for joining.
        val list: List<Map.Entry<String, String>> = map.entries
            .filter { !it.key.equals(sd("", ""), ignoreCase = true) }
            .sortedWith(EntryKeyComparator())

        val stringMap: MutableMap<String, String> = LinkedHashMap()
        for (entry in list) {
            stringMap[entry.key] = entry.value
        }
        val sb = StringBuilder()
        for ((key, value) in stringMap) {
            if (sb.isNotEmpty()) sb.append(sd("", ""))
            sb.append("$key=$value")
        }
        sb.append(sd("", ""))
        val sign = hashString(sb.toString())
        map[sd("", "")] = sign
        return map
    }

    fun getTimeZoneId(): String {
        val objectTimeZone = TimeZone.getDefault()
        val localTimeId = objectTimeZone.id
        // Ids shorter than two characters are replaced by a fixed fallback.
        return if (localTimeId.length < 2) sd("", "") else localTimeId
    }

    fun formatByte(b: Byte): CharSequence {
        return java.lang.String.format(sd("", ""), b)
    }

    fun base64Encode(str: String): String {
        return Base64.getEncoder().encodeToString(str.toByteArray(Charsets.UTF_8))
    }

    /**
     * 计算摘要，并把每个字节格式化后拼接成字符串
     */
    fun hashString(input: String): String {
        // The algorithm name is resolved at runtime; getInstance throws NoSuchAlgorithmException
        // if the name is unavailable.
        val md = MessageDigest.getInstance(sd("", ""))
        val bytes = md.digest(input.toByteArray(Charsets.UTF_8))
        // Each digest byte is formatted separately and the pieces are joined with no separator.
        return bytes.joinToString("") { formatByte(it) }
    }

}
