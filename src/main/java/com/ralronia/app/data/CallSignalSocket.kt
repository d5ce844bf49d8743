/*
 * Keeps one bearer-authenticated WebSocket to the calls endpoint, turns each incoming text frame
 * into a CallSignalEnvelope, and queues outgoing payloads until a socket is open. connect must run
 * first: it installs the callbacks and sets shouldRun, and nothing connects while shouldRun is
 * false. forceReconnect and disconnect raise a generation counter, and each socket's listener
 * captures the generation it was created under, so callbacks from replaced sockets do nothing.
 * After a failure it tries the port 80 endpoint once, then retries on the main looper with growing
 * delays.
 */
package com.ralronia.app.data

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import java.util.ArrayDeque
import kotlin.math.min
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class CallSignalSocket(private val sessionStore: SessionStore) {
    private val gson = LynxJson.gson
    private val client = NetworkClients.websocket
    private val handler = Handler(Looper.getMainLooper())
    private var socket: WebSocket? = null
    @Volatile
    private var connected = false
    @Volatile
    private var shouldRun = false
    @Volatile
    private var generation = 0L
    @Volatile
    private var reconnectAttempt = 0
    private val pending = ArrayDeque<String>()
    private var onConnection: ((Boolean) -> Unit)? = null
    private var onEvent: ((CallSignalEnvelope) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null

    fun connect(onConnection: (Boolean) -> Unit, onEvent: (CallSignalEnvelope) -> Unit, onError: (String) -> Unit) {
        this.onConnection = onConnection
        this.onEvent = onEvent
        this.onError = onError
        shouldRun = true
        reconnectAttempt = 0
        forceReconnect()
    }

    @Synchronized
    fun ensureConnected() {
        if (!shouldRun) return
        if (connected && socket != null) return
        // Only a missing socket starts a connection; a socket that is still opening is left to
        // finish.
        if (socket == null) {
            val gen = generation
            connectInternal(preferOpenFallback = false, gen = gen)
        }
    }

    @Synchronized
    fun forceReconnect() {
        generation++
        val gen = generation
        connected = false
        // Drops any timed reconnect queued for an earlier generation.
        handler.removeCallbacksAndMessages(null)
        runCatching { socket?.cancel() }
        socket = null
        fallbackTried = false
        onConnection?.invoke(false)
        connectInternal(preferOpenFallback = false, gen = gen)
    }

    @Volatile
    private var fallbackTried = false

    @Synchronized
    private fun connectInternal(preferOpenFallback: Boolean, gen: Long) {
        if (!shouldRun) return
        // A retry or fallback that was queued before a later forceReconnect or disconnect stops
        // here.
        if (gen != generation) return
        if (socket != null) return
        val token = sessionStore.accessToken()
        if (token.isNullOrBlank()) {
            onError?.invoke("Нет access token")
            return
        }
        val request = Request.Builder()
            .url(EndpointUrls.websocket("ws/calls", fallbackPort80 = preferOpenFallback))
            .header("Authorization", "Bearer $token")
            .build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(this@CallSignalSocket) {
                    // A socket that opens after being replaced is shut with a normal close code
                    // and never becomes current.
                    if (gen != generation || !shouldRun) {
                        webSocket.close(1000, "stale")
                        return
                    }
                    socket = webSocket
                    connected = true
                    reconnectAttempt = 0
                    fallbackTried = false
                    onConnection?.invoke(true)
                    // The queued payloads go out before any new send can reach this socket, so
                    // earlier messages keep their order.
                    flushPending(webSocket)
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                DataStorage.record(MediaKind.MESSAGE, bytesIn = text.toByteArray().size)
                // Traffic is recorded even for stale sockets, but their events are not delivered.
                if (gen != generation) return
                try {
                    onEvent?.invoke(gson.fromJson(text, CallSignalEnvelope::class.java))
                } catch (e: Exception) {
                    onError?.invoke("Ошибка сигналинга: ${e.message ?: "неизвестно"}")
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                if (gen != generation) return
                connected = false
                onConnection?.invoke(false)
                // Sends the peer's close code back to finish the close handshake; onClosed then
                // schedules the reconnect.
                webSocket.close(code, reason)
            }

            // Under the lock, so a failure that comes before connectInternal has stored this socket
            // waits for it and then clears it.
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { synchronized(this@CallSignalSocket) {
                if (gen != generation) return
                connected = false
                if (socket === webSocket) socket = null
                onConnection?.invoke(false)
                scheduleReconnect(gen)
            } }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { synchronized(this@CallSignalSocket) {
                if (gen != generation) return
                Log.w(
                    "LynxRealtime",
                    "calls disconnected: http=${response?.code} cause=${t.javaClass.simpleName}",
                )
                connected = false
                if (socket === webSocket) socket = null
                onConnection?.invoke(false)
                // Try the port 80 endpoint once before falling back to timed reconnects.
                if (!preferOpenFallback && !fallbackTried && EndpointUrls.hasPort80Fallback()) {
                    fallbackTried = true
                    connectInternal(preferOpenFallback = true, gen = gen)
                } else {
                    scheduleReconnect(gen)
                }
            } }
        })
    }

    @Synchronized
    fun send(payload: Map<String, Any?>): Boolean {
        val text = gson.toJson(payload)
        // If the socket is not open or rejects the text, the payload is queued instead.
        if (connected && socket?.send(text) == true) return true
        // Keeps at most 256 queued payloads by dropping the oldest first.
        if (pending.size >= 256) pending.removeFirst()
        pending.addLast(text)
        ensureConnected()
        return true
    }

    @Synchronized
    private fun flushPending(webSocket: WebSocket) {
        while (pending.isNotEmpty()) {
            val next = pending.first()
            // Stops at the first rejected send and leaves that payload and the ones after it
            // queued in order.
            if (!webSocket.sendCounted(next)) return
            pending.removeFirst()
        }
    }

    private fun scheduleReconnect(gen: Long) {
        if (!shouldRun || gen != generation) return
        // The delay doubles from 650 ms for each attempt: 650, 1300, 2600, 5200, then 10400 capped
        // to 10000. Every attempt after that also waits 10000 ms, and a successful open resets the
        // count to zero.
        val delay = min(10_000L, 650L * (1L shl min(reconnectAttempt++, 4)))
        handler.postDelayed({
            // Skips the retry if another path has already made a socket in the meantime.
            if (shouldRun && gen == generation && socket == null) {
                fallbackTried = false
                connectInternal(preferOpenFallback = false, gen = gen)
            }
        }, delay)
    }

    @Synchronized
    fun disconnect() {
        shouldRun = false
        generation++
        connected = false
        // Queued payloads are dropped, so a later connect starts with an empty queue.
        pending.clear()
        handler.removeCallbacksAndMessages(null)
        runCatching { socket?.close(1000, "close") }
        socket = null
        onConnection?.invoke(false)
    }
}
