/*
 * Encrypts strings with a symmetric cipher and hashes strings to lowercase hex. The
 * transformation, key, IV and algorithm names all come from StringDecryptor. Each call to encrypt
 * builds its own Cipher, so no cipher state is shared between calls.
 */
package app.purchase

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object Crypto {

     /**
      * Each of these four values is decrypted once, when the object is first used, and then reused
      * by every encrypt call.
      */
     val AES_TRANSFORMATION: String = StringDecryptor.decrypt("", "")

     val AES_KEY: String = StringDecryptor.decrypt("", "")

     val AES_IV: String = StringDecryptor.decrypt("", "")
     val AES_ALGORITHM: String = StringDecryptor.decrypt("", "")

    fun encrypt(param: String): String {
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        // The key and IV are the UTF-8 bytes of their strings, so their lengths in bytes must fit
        // what the chosen algorithm and transformation accept, or init fails.
        val key = SecretKeySpec(
            AES_KEY.toByteArray(Charsets.UTF_8),
            AES_ALGORITHM
        )
        val iv = IvParameterSpec(
            AES_IV.toByteArray(Charsets.UTF_8)
        )
        cipher.init(Cipher.ENCRYPT_MODE, key, iv)
        val encryptedBytes =
            cipher.doFinal(param.toByteArray(Charsets.UTF_8))
        // NO_WRAP gives one line of Base64 with no line breaks inside it.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
    }

    fun hexDigest(param: String): String {
        val md = MessageDigest.getInstance(StringDecryptor.decrypt("", ""))
        md.update(param.toByteArray(Charsets.UTF_8))
        val digest = md.digest()

        val hexString = StringBuffer()
        for (aDigest in digest) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 gives "ff". A value below
            // 16, such as 10, gives "a", which the padding below makes "0a". The result is always
            // two characters per digest byte.
            val hex = Integer.toHexString(0xFF and aDigest.toInt())
            if (hex.length == 1) {
                hexString.append('0')
            }
            hexString.append(hex)
        }
        return hexString.toString()
    }
}
