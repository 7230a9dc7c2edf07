/*
 * Supplies device identifiers. It builds a new id from a hashed random UUID, reads a
 * Settings.Secure value by a decoded key, and reads a token from KeyValueStore. The last two are
 * kept in fields once read, so later calls skip the lookup.
 */
package app.util

import strings.StringDecoder
import strings.StringDecoder as MessageFormatter2
import ad.show.SdkCore
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.util.UUID

object DeviceIdentity {

    /**
     * Public, so other code can set it; a non-empty value is returned without reading the store.
     */
    var cachedDeviceId: String? = null
    private var cachedAndroidId: String? = null

    fun generateUniqueId(): String {
        val uuid = UUID.randomUUID().toString()
        val msg = MessageFormatter2.buildMessage("", "", StringBuilder(), uuid)
        AppLogger.logDebug(AppLogger.TAG, msg)
        try {
            val messageDigest = MessageDigest.getInstance(StringDecoder.decode("", ""))
            val hashBytes = messageDigest.digest(uuid.toByteArray())

            // Each digest byte is turned into text with a decoded format pattern, and the pieces
            // are joined with no separator.
            val hexString = hashBytes.joinToString("") { byte -> StringDecoder.decode("", "").format(byte) }

            // A dash and the millisecond clock are appended; if hashing throws, the raw UUID takes
            // the hash's place.
            return "$hexString-${System.currentTimeMillis()}"
        } catch (e: Exception) {
            return "$uuid-${System.currentTimeMillis()}"
        }
    }

    fun getAndroidId(): String? {
        // A null or blank result is not kept, so the next call queries Settings again.
        if (cachedAndroidId.isNullOrBlank()) {
            cachedAndroidId = Settings.Secure.getString(
                SdkCore.requireApplication().getContentResolver(), StringDecoder.decode("", "")
            )
        }
        return cachedAndroidId
    }

    fun getDeviceToken(): String? {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = KeyValueStore.getString(StringDecoder.decode("", ""), "")
        }
        return cachedDeviceId
    }
}
