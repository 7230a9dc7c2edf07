package app.db

import com.evlaLin.mediation.sdk.bean.Event

class BatchInsertLambda(val service: EventDao, val events: ArrayList<Event>) : suspend () -> Unit {

    override suspend operator fun invoke() {
        service.deleteEvents(events)
    }

}
