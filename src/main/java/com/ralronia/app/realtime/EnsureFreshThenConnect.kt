/*
 * Connects RealtimeManager's sockets by delegating straight to connectSockets, nothing more.
 */
package com.ralronia.app.realtime

internal suspend fun ensureFreshThenConnect()
 {
    RealtimeManager.connectSockets()
}
