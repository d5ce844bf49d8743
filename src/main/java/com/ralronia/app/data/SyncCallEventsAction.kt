/*
 * Saves each call event of a page, returns those owner.saveCallEvent did not map to null, and then
 * stores the page's next_id as the call cursor.
 */
package com.ralronia.app.data

internal class SyncCallEventsAction(private val page: CallEventPage, private val owner: SecureMessages) : () -> List<UserEventEnvelope> {
    override fun invoke(): List<UserEventEnvelope> {
        val events = page.events.mapNotNull { owner.saveCallEvent(it) }
        owner.store.put("calls:cursor:v1", page.next_id.toString().toByteArray())
        return events
    }
}
