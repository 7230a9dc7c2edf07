/*
 * Immutable holder of four collections; totalSize counts only keys and values, not the maps.
 */
package app.util

data class SplitSnapshot(
    val keys: List<Any?> = mutableListOf(),
    val values: List<Any?> = mutableListOf(),
    val indexes: Map<Any?, Any?> = LinkedHashMap(),
    val counters: Map<Any?, Any?> = LinkedHashMap()
) {
    fun totalSize(): Int = keys.size + values.size
}
