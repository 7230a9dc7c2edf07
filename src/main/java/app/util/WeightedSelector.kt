/*
 * Maps an input string to an index of non-negative weights that must sum to 100 by hashing it, so
 * the same input always gets the same index.
 */
package app.util

import strings.StringDecoder
import java.security.MessageDigest

object WeightedSelector {
    @JvmStatic
    fun pickWeightedIndex(input: String, weights: ArrayList<Int>): Int {
        if (weights.sum() != 100) throw IllegalArgumentException(StringDecoder.decode("",""))
        if (weights.isNotEmpty()) {
            for (w in weights) if (w.toInt() < 0) throw IllegalArgumentException(StringDecoder.decode("",""))
        }
        val md = MessageDigest.getInstance(StringDecoder.decode("",""))
        val hash = md.digest(input.toByteArray(Charsets.UTF_8))
        // Fold the digest into an int and map it to a bucket in 0..99
        var v = 0
        // Multiplying by 256 overflows, so only the last four digest bytes survive in v.
        for (i in 0 until hash.size) v = (v * 256) + (hash[i].toInt() and 0xFF)
        v = Math.abs(v)
        val bucket = v % 100
        var acc = 0
        // For example, weights [20, 30, 50] with bucket 45 give acc 20 and then 50, so index 1 is
        // returned.
        for (i in weights.indices) {
            acc += weights[i].toInt()
            if (bucket < acc) return i
        }
        return weights.size - 1
    }
}
