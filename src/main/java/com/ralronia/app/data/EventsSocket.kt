/*
 * Keeps one authenticated WebSocket to ws/events, turns each text frame into a UserEventEnvelope
 * for the callbacks, and queues outgoing payloads while offline. connect stores the callbacks and
 * starts the first attempt, and disconnect stops everything and clears the queue. Each attempt
 * captures the current generation, so listener callbacks from an older socket are ignored once
 * forceReconnect or disconnect bumps it. A failure first retries once on port 80 when the base
 * allows, then backs off through a delay posted to the main looper. The instance lock guards the
 * shared state, and volatile flags cover the listener paths that read it without the lock.
 */
package com.ralronia.app.data

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.util.ArrayDeque
import kotlin.math.min
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class EventsSocket(private val sessionStore: SessionStore) {
    internal val gson = LynxJson.gson
    private val client: OkHttpClient = NetworkClients.websocket
    private val handler = Handler(Looper.getMainLooper())
    private val pending = ArrayDeque<String>()
    private var socket: WebSocket? = null
    @Volatile private var shouldRun = false
    @Volatile private var connected = false
    @Volatile private var generation = 0L
    @Volatile private var reconnectAttempt = 0
    @Volatile private var reconnectAt = 0L
    @Volatile private var fallbackTried = false
    private var onConnection: ((Boolean) -> Unit)? = null
    private var onEvent: ((UserEventEnvelope) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null

    fun connect(onConnection: (Boolean) -> Unit, onEvent: (UserEventEnvelope) -> Unit, onError: (String) -> Unit) {
        this.onConnection = onConnection
        this.onEvent = onEvent
        this.onError = onError
        shouldRun = true
        reconnectAttempt = 0
        forceReconnect()
    }

    @Synchronized fun ensureConnected() {
        if (!shouldRun || (connected && socket != null)) return
        // Connects only when there is no socket and the backoff deadline has passed; otherwise a
        // retry already posted takes over.
        if (socket == null && SystemClock.elapsedRealtime() >= reconnectAt) connectInternal(false, generation)
    }

    @Synchronized fun forceReconnect() {
        generation += 1
        val gen = generation
        reconnectAt = 0
        connected = false
        // The new generation and the cleared handler together cancel retries posted for the old
        // socket.
        handler.removeCallbacksAndMessages(null)
        try { socket?.cancel() } catch (_: Throwable) {}
        socket = null
        fallbackTried = false
        onConnection?.invoke(false)
        connectInternal(false, gen)
    }

    @Synchronized private fun connectInternal(preferPort80: Boolean, gen: Long) {
        // The socket check keeps two attempts from running at once.
        if (!shouldRun || gen != generation || socket != null) return
        val token = sessionStore.accessToken()
        // A missing token reports an error and posts no retry, so a later ensureConnected or
        // forceReconnect must try again.
        if (token.isNullOrBlank()) { onError?.invoke("Нет access token"); return }
        val request = Request.Builder()
            .url(EndpointUrls.websocket("ws/events", preferPort80))
            .header("Authorization", "Bearer $token")
            .build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(this@EventsSocket) {
                    // A socket that opens after its generation was replaced is closed with the
                    // normal code 1000.
                    if (gen != generation || !shouldRun) { webSocket.close(1000, "stale"); return }
                    socket = webSocket
                    connected = true
                    reconnectAttempt = 0
                    reconnectAt = 0
                    fallbackTried = false
                    onConnection?.invoke(true)
                    flushPending(webSocket)
                }
            }
            override fun onMessage(webSocket: WebSocket, text: String) {
                DataStorage.record(MediaKind.MESSAGE, bytesIn = text.toByteArray().size)
                // Traffic is recorded before this check, so frames from stale sockets are still
                // counted.
                if (gen != generation) return
                try {
                    onEvent?.invoke(gson.fromJson(text, UserEventEnvelope::class.java))
                } catch (e: Exception) {
                    onError?.invoke("Realtime: ${e.message ?: "ошибка данных"}")
                }
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                if (gen != generation) return
                connected = false; onConnection?.invoke(false); webSocket.close(code, reason)
            }
            // Under the lock, so a failure that comes before connectInternal has stored this socket
            // waits for it and then clears it.
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { synchronized(this@EventsSocket) {
                if (gen != generation) return
                connected = false; if (socket === webSocket) socket = null
                onConnection?.invoke(false); scheduleReconnect(gen)
            } }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { synchronized(this@EventsSocket) {
                if (gen != generation) return
                val code = response?.code; val kind = t::class.java.simpleName
                Log.w("LynxRealtime", "events disconnected: http=$code cause=$kind")
                connected = false; if (socket === webSocket) socket = null
                onConnection?.invoke(false)
                // The port-80 fallback is tried once per cycle; the flag is reset on open, on
                // forceReconnect and by each posted retry.
                if (!preferPort80 && !fallbackTried && EndpointUrls.hasPort80Fallback()) {
                    fallbackTried = true; connectInternal(true, gen)
                } else scheduleReconnect(gen)
            } }
        })
    }

    @Synchronized fun send(payload: Map<String, Any?>): Boolean {
        val json = gson.toJson(payload)
        val current = socket
        if (connected && current != null && current.send(json)) return true
        // Transient activity signals are not queued while offline.
        val droppable = setOf("chat.typing", "chat.recording_voice", "chat.activity", "presence.foreground")
        // Activity signals return false and are never queued.
        if (payload["type"] in droppable) { ensureConnected(); return false }
        // The queue holds at most 128 payloads and drops the oldest, yet a queued payload still
        // returns true.
        if (pending.size >= 128) pending.removeFirst()
        pending.addLast(json); ensureConnected(); return true
    }

    @Synchronized private fun flushPending(webSocket: WebSocket) {
        // Flushing stops at the first frame that is not accepted, leaving it and the rest queued
        // in order.
        while (pending.isNotEmpty()) { if (!webSocket.sendCounted(pending.first())) break; pending.removeFirst() }
    }

    @Synchronized private fun scheduleReconnect(gen: Long) {
        if (!shouldRun || gen != generation) return
        // A retry already set in the future is kept, so onClosed and onFailure do not both
        // schedule one.
        if (reconnectAt > SystemClock.elapsedRealtime()) return
        // The delay doubles from 700 ms for attempts 0 to 4 (700, 1400, 2800, 5600, 11200), and
        // later attempts stay at 11200 ms.
        val delay = min(12_000L, 700L * (1L shl min(reconnectAttempt++, 4)))
        reconnectAt = SystemClock.elapsedRealtime() + delay
        val socket = this
        // When it runs, the retry checks that the client still runs, the generation is unchanged
        // and there is no socket.
        handler.postDelayed({ if (socket.shouldRun && gen == socket.generation && socket.socket == null) { socket.reconnectAt = 0; socket.fallbackTried = false; socket.connectInternal(false, gen) } }, delay)
    }

    @Synchronized fun disconnect() {
        // Bumping the generation makes the closing socket's listeners ignore their callbacks, so
        // no reconnect is scheduled.
        shouldRun = false; generation += 1; connected = false; pending.clear(); handler.removeCallbacksAndMessages(null)
        try { socket?.close(1000, "close") } catch (_: Throwable) {}
        socket = null; onConnection?.invoke(false)
    }
}
