/*
 * Value key pairing a string key with an optional ordered parameter map; equality and hash both
 * use key and map contents, so it can index hash-based collections.
 */
package ads2

import strings.StringDecoder

class AdRequestKey(val key: String, val params: LinkedHashMap<String, Any>?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRequestKey) return false

        if (key != other.key) return false
        if (params != other.params) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        // A null map adds 0 to the hash.
        result = 31 * result + (params?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + params + ")"
    }
}
