/*
 * Holds two lists and two insertion-ordered maps of untyped values. totalSize counts only the
 * lists' elements.
 */
package app.device

data class DataBuffer(
    val entries: ArrayList<Any?> = ArrayList(),
    val queue: ArrayList<Any?> = ArrayList(),
    val index: LinkedHashMap<Any?, Any?> = LinkedHashMap(),
    val lookup: LinkedHashMap<Any?, Any?> = LinkedHashMap(),
) {
    /**
     * 两个列表的元素总数
     */
    fun totalSize(): Int = entries.size + queue.size
}
