/*
 * Wraps, as a suspend action, the deletion of every given event from the DAO by collecting their
 * ids.
 */
package app.db

import app.event.EventDao
import com.evlaLin.mediation.sdk.bean.Event

class BatchInsertLambda(val service: EventDao, val events: ArrayList<Event>) : suspend () -> Unit {

    override suspend operator fun invoke() {
        service.deleteByIds(ArrayList(events.map { it.id }))
    }

}
