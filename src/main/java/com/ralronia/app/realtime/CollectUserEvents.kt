/*
 * Collects RealtimeManager's user-event flow, handing each event to UserEventCollector while
 * suspended.
 */
package com.ralronia.app.realtime

internal suspend fun collectUserEvents()
 {
    RealtimeManager.userEvents.collect(UserEventCollector)
}
