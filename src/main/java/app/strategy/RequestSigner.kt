/*
 * Signs request parameter maps in place. addCommonParams adds a seconds timestamp, the app version
 * name, a resource version string and the time zone id, then signs the map; appendSign signs a
 * body as given. Each method sorts the entries, joins key=value pairs with a decoded separator and
 * adds a decoded suffix. It then digests the UTF-8 bytes through digestString and stores the
 * result under a decoded key.
 */
package app.strategy

import android.app.Application
import com.evlaLin.mediation.R
import java.security.MessageDigest
import java.util.Base64
import java.util.TimeZone
import java.util.TreeMap

/**
 * 请求签名生成器
 *
 * 负责：
 * - 时间戳计算
 * - 业务签名 (key, body)
 * - 通用参数与签名
 */
internal object RequestSigner {

    /**
     * 应用版本名称
     */
    @JvmStatic
    fun getAppVersionName(application: Application): String {
        val packageManager = application.packageManager
        // Any lookup failure and a null versionName both yield an empty string, so the parameter
        // map always gets a non-null value.
        return try {
            val packageInfo = packageManager.getPackageInfo(application.packageName, 0)
            packageInfo.versionName ?: ""
        } catch (e: Exception) {
            // 获取版本名称失败, 打印具体异常
            e.printStackTrace()
            ""
        }
    }

    // 签名结果的key
    private val KEY_SIGN = StringDecoder.decode("3g1WK5is7", "gqMtJgFzi")

    // ========================================
    // 签名功能
    // ========================================

    /**
     * 生成业务签名并添加到 body
     *
     * @param mutableMap 原始业务参数
     * @return 添加了签名字段的 body
     */
    @JvmStatic
    fun appendSign(mutableMap: MutableMap<String, Any?>): MutableMap<String, Any?> {
        // 1. 移除已存在的签名字段并转换为 String 值
        val bodyForSign = TreeMap<String, String>()
        // Copying into a TreeMap makes the entries come out in natural key order. The sign key is
        // skipped case-insensitively, and null values become empty strings.
        for ((key, value) in mutableMap) {
            if (!key.equals(KEY_SIGN, ignoreCase = true)) {
                val stringValue = value?.toString() ?: ""
                bodyForSign[key] = stringValue
            }
        }

        // 2. 构建签名字符串（自动按 key 排序）
        val signStringBuilder = StringBuilder()
        for ((key, value) in bodyForSign) {
            if (KEY_SIGN != key) {
                if (signStringBuilder.isNotEmpty()) {
                    // The separator goes only between pairs, never before the first one.
                    signStringBuilder.append(StringDecoder.decode("e7", "jsUcV"))
                }
                signStringBuilder.append("$key=$value")
            }
        }
        // A decoded suffix follows the last pair before hashing. For example, a=1 and b=2 give
        // "a=1", the separator, "b=2", then the suffix.
        signStringBuilder.append(StringDecoder.decode("6R5gEq", "cVQoQ"))

        // 3. 生成签名
        val rawSign = signStringBuilder.toString()
        val sign = digestString(rawSign)

        // 4. 将签名添加到 body
        mutableMap[KEY_SIGN] = sign
        
        return mutableMap
    }

    // ========================================
    // 工具方法
    // ========================================

    /**
     * 获取时区 ID
     */
    @JvmStatic
    fun getTimeZoneId(): String {
        val tzId = TimeZone.getDefault().id
        // Ids shorter than two characters, including an empty id, are replaced by a decoded
        // fallback.
        return if (tzId.length < 2) {
            StringDecoder.decode("fVivuc8j", "JFLCZ")
        } else {
            tzId
        }
    }

    /**
     * 将单个字节格式化为字符串
     */
    @JvmStatic
    fun formatByte(b: Byte): CharSequence {
        return String.format(StringDecoder.decode("aH", "HgslP"), b)
    }

    /**
     * Base64 编码
     *
     * @param str 要编码的字符串
     * @return Base64 编码后的字符串
     */
    @JvmStatic
    fun base64Encode(str: String): String {
        val encoder = Base64.getEncoder()
        return encoder.encodeToString(str.toByteArray())
    }

    /**
     * 添加通用参数到 body
     * 
     * 1. 添加时间戳（Unix 时间戳，秒级）
     * 2. 添加应用版本名称
     * 3. 添加 R.string.wonder_os_google_version
     * 4. 添加时区 ID
     * 5. 生成签名并添加到 body
     *
     * @param mutableMap 原始业务参数
     * @return 添加了通用参数和签名字段的 body
     */
    @JvmStatic
    fun addCommonParams(mutableMap: MutableMap<String, String>): MutableMap<String, String> {
        // 1. 添加时间戳（Unix 时间戳，秒级）
        val unixTimestamp = System.currentTimeMillis() / 1000
        // The timestamp is in seconds, not milliseconds: for example, 12345678 ms becomes 12345.
        mutableMap[StringDecoder.decode("DtRLx5Kvz", "peTAV")] = unixTimestamp.toString()
        
        // 2. 添加应用版本名称
        mutableMap[StringDecoder.decode("zrlS2Kn3", "biRcs")] = getAppVersionName(Global.getApplication())
        
        // 3. 添加资源中的版本号
        val version = Global.getApplication().getString(R.string.wonder_os_google_version)
        mutableMap[StringDecoder.decode("zCgVqEWMOO", "FARbo")] = version
        
        // 4. 添加时区 ID
        mutableMap[StringDecoder.decode("Ww2xi2h6", "fFAmk")] = getTimeZoneId()
        
        // 5. 过滤掉指定 key 后排序并生成签名
        val signMap = mutableMap.filter { !it.key.equals(StringDecoder.decode("WdqcA7Y4h", "2Rz8G"), ignoreCase = true) }
        // The entries, minus the key excluded case-insensitively above, are ordered by
        // MapEntryComparator. They are copied into a LinkedHashMap so the string is built in that
        // order.
        val sortedMap = signMap.entries.sortedWith(MapEntryComparator())
        val signMapOrdered = LinkedHashMap<String, String>()
        for (entry in sortedMap) {
            signMapOrdered[entry.key] = entry.value
        }
        val signStringBuilder = StringBuilder()
        for ((key, value) in signMapOrdered) {
            if (signStringBuilder.isNotEmpty()) {
                signStringBuilder.append(StringDecoder.decode("6cuM", "uuHdT"))
            }
            signStringBuilder.append("$key=$value")
        }
        signStringBuilder.append(StringDecoder.decode("UENWH0", "SgzF5"))
        
        val signString = signStringBuilder.toString()
        // The digest covers every entry except the excluded key, so it changes whenever the
        // timestamp second changes.
        val sign = digestString(signString)
        
        // 6. 添加签名到 body
        mutableMap[StringDecoder.decode("qs1HK", "snkrE")] = sign
        
        return mutableMap
    }
    
    /**
     * 使用 MessageDigest 计算摘要，并将每个字节格式化后拼接
     *
     * @param input 输入字符串
     * @return 摘要字符串
     */
    @JvmStatic
    fun digestString(input: String): String {
        // The algorithm name is decoded on each call, and getInstance throws if the platform lacks
        // that algorithm.
        val digest = MessageDigest.getInstance(StringDecoder.decode("abblfl", "ycaCr"))
        val dataBytes = input.toByteArray(Charsets.UTF_8)
        // Each digest byte is formatted separately by formatByte and the results are joined in
        // order with no separator, so the output length depends on formatByte's pattern.
        return digest.digest(dataBytes).joinToString("") { formatByte(it) }
    }

}
