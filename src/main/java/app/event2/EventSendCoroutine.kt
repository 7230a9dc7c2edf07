/*
 * Wraps one Event and hands it to the shared EventUploader when send is awaited.
 */
package app.event2

import com.evlaLin.mediation.sdk.bean.Event

class EventSendCoroutine(private val event: Event) {

	suspend fun send() {
		EventUploader.INSTANCE.saveEvent(event)
	}
}
