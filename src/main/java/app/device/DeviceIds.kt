/*
 * Process-wide holder for the device id, which AdIdFetcher.fetch sets. generateId builds a new id.
 * getDeviceId lazily refills the in-memory id from MmkvStorage when it is empty.
 */
package app.device

import strings.StringDecoder
import ad.callbacks.StringWithSuffix
import android.text.TextUtils
import java.security.MessageDigest
import java.util.UUID

object DeviceIds {
    @JvmField
    var deviceId: String? = null
    @JvmField
    var sessionId: String? = null

    /**
     * Hashes a random UUID with the digest named by the decoded string, formats each byte, then
     * appends "-" and the current epoch milliseconds. If the digest lookup or formatting throws,
     * the raw UUID takes the hash's place.
     */
    fun generateId(): String {
        val deviceIdString = UUID.randomUUID().toString()
        val debugMessage = StringWithSuffix.build("", "", StringBuilder(), deviceIdString)
        AppLogger.logDebugWithTag(AppLogger.tag, debugMessage)

        return try {
            val messageDigest = MessageDigest.getInstance(StringDecoder.decode("", ""))
            val hashedBytes = messageDigest.digest(deviceIdString.toByteArray(Charsets.UTF_8))
            val uniquePart = hashedBytes.joinToString("") { String.format(StringDecoder.decode("", ""), it) }
            "$uniquePart-${System.currentTimeMillis()}"
        } catch (exception: Exception) {
            "$deviceIdString-${System.currentTimeMillis()}"
        }
    }

    /**
     * A null or empty field triggers a storage read with "" as the default. The result is cached
     * into deviceId even when it is still empty.
     */
    fun getDeviceId(): String? {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = MmkvStorage.getString(StringDecoder.decode("", ""), "")
        }
        return deviceId
    }
}
