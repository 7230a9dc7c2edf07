/*
 * Encrypts strings with a transformation, key, IV and key algorithm held as decoded constants,
 * then Base64-encodes the result. It also hashes strings to lowercase hex. Both work on UTF-8
 * bytes.
 */
package billing

import strings.StringDecoder
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtil {

    private val key: String = StringDecoder.decode(
        "", ""
    )

    private val iv: String = StringDecoder.decode(
        "", ""
    )

    private val transformation: String = StringDecoder.decode(
        "", ""
    )

    private val keyAlgorithm: String = StringDecoder.decode(
        "",
        ""
    )

    /**
     * 使用配置的算法、密钥与 IV 加密，并对结果进行 Base64（NO_WRAP）编码。
     */
    fun encrypt(data: String): String {
        val cipher = Cipher.getInstance(transformation)
        // The key and IV are the UTF-8 bytes of the decoded strings, so their lengths must fit the
        // chosen algorithm or init throws.
        val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), keyAlgorithm)
        val ivSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        val encrypted = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    /**
     * 计算摘要并返回小写 16 进制字符串。
     */
    fun hashHex(value: String): String {
        val md = MessageDigest.getInstance(StringDecoder.decode("", ""))
        md.update(value.toByteArray(Charsets.UTF_8))
        val bytes = md.digest()
        val sb = StringBuffer()
        for (b in bytes) {
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            // Pads single-digit bytes so each byte takes two characters; for example, 0x0A gives
            // "a", which becomes "0a".
            if (hex.length == 1) sb.append('0')
            sb.append(hex)
        }
        return sb.toString()
    }

}
