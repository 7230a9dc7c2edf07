/*
 * Maps a seed string to a list index using percentage weights. The same seed and weights always
 * give the same index, so a choice can be repeated without storing it.
 */
package app.device

import strings.StringDecoder
import java.security.MessageDigest
import kotlin.math.abs

object WeightedPicker {
    /**
     * Weights must be non-negative and sum to exactly 100. Otherwise IllegalArgumentException is
     * thrown before any hashing.
     */
    fun pickIndex(seed: String, weights: ArrayList<Int>): Int {
        if (weights.sum() != 100) {
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
        if (weights.any { it < 0 }) {
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }

        // The seed's hash picks a bucket in [0, 100); the weights split that range into slices
        val digest = MessageDigest.getInstance(StringDecoder.decode("", "")).digest(seed.toByteArray(Charsets.UTF_8))
        var hashInt = 0
        for (byteVal in digest) {
            // Int overflow wraps at 256^4, so after the loop only the last four digest bytes
            // remain, read big-endian.
            hashInt = hashInt * 256 + (byteVal.toInt() and 255)
        }
        val remainder = abs(hashInt) % 100
        var cumulativeWeight = 0
        // Walks cumulative slices. With weights [20, 30, 50] and remainder 35, the sums are 20 and
        // then 50, so index 1 is returned.
        for (index in weights.indices) {
            cumulativeWeight += weights[index]
            if (remainder < cumulativeWeight) {
                return index
            }
        }

        return weights.size - 1
    }
}
