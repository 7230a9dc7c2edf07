/*
 * Suspends while the DAO's deleteByIds removes the held event ids.
 */
package app.event

class EventBatchLambda(val owner: EventDao, val items: ArrayList<Long>) {
    suspend fun deleteItems() {
        owner.deleteByIds(items)
    }
}
