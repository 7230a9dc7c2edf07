/*
 * Suspending wrapper that passes one event straight to EventReporter.sendEvent.
 */
package app.event

import com.evlaLin.mediation.sdk.bean.Event

suspend fun EventSendTask(event: Event) {
    EventReporter.sendEvent(event)
}
