package com.ralronia.app.data

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import kotlin.math.min

/**
 * Reconnecting single-chat WebSocket. Only callbacks of the current
 * generation reach the active chat; reconnects back off exponentially and a
 * port-80 fallback endpoint is tried once after a failure when available.
 */
class ChatSocket(private val sessionStore: SessionStore) {

    private val gson = LynxJson.gson

    private val client: OkHttpClient = NetworkClients.websocket

    @Volatile private var socket: WebSocket? = null
    @Volatile private var activeChatId: Long? = null
    // Bumped on every connect()/forceReconnect()/disconnect(). Any socket
    // callback or reconnect posted under an older token becomes a no-op,
    // so a superseded socket cannot deliver into the newly active chat.
    @Volatile private var generation = 0L
    /**
     * Reconnects are posted to the main thread, while socket callbacks arrive on OkHttp threads.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var onConnectionCb: ((Boolean) -> Unit)? = null
    private var onMessageCb: ((MessageDto, String) -> Unit)? = null
    private var onErrorCb: ((String) -> Unit)? = null
    @Volatile private var connected = false
    @Volatile private var reconnectAttempt = 0
    @Volatile private var fallbackTried = false

    fun connect(
        chatId: Long,
        onConnection: (Boolean) -> Unit,
        onMessage: (MessageDto, String) -> Unit,
        onError: (String) -> Unit,
    ) {
        activeChatId = chatId
        onConnectionCb = onConnection
        onMessageCb = onMessage
        onErrorCb = onError
        // The generation is bumped before the old socket is torn down, so its late callbacks are
        // already no-ops.
        generation += 1
        val gen = generation
        // The callbacks just set must survive, so they are not cleared here.
        disconnectInternal(notifyServer = true, clearCallbacks = false)
        reconnectAttempt = 0
        fallbackTried = false
        connectInternal(chatId, useFallback = false, gen = gen)
    }

    /**
     * Cancels the current socket and immediately opens a fresh one for the
     * active chat. Keeps every callback; only the generation is bumped so any
     * late callbacks from the socket being replaced become no-ops.
     */
    @Synchronized
    fun forceReconnect() {
        val chatId = activeChatId ?: return
        generation += 1
        val gen = generation
        connected = false
        // Drops any pending backoff reconnect so it cannot open a second socket.
        handler.removeCallbacksAndMessages(null)
        try { socket?.cancel() } catch (_: Throwable) {}
        socket = null
        reconnectAttempt = 0
        fallbackTried = false
        onConnectionCb?.invoke(false)
        connectInternal(chatId, useFallback = false, gen = gen)
    }

    @Synchronized
    private fun connectInternal(chatId: Long, useFallback: Boolean, gen: Long) {
        // A scheduled reconnect can fire after disconnect() (or after the
        // chat changed): never open a stale socket.
        if (gen != generation || activeChatId != chatId) return
        // Only one socket at a time; a new attempt waits until the field is cleared.
        if (socket != null) return
        val token = sessionStore.accessToken()
        if (token.isNullOrBlank()) {
            onErrorCb?.invoke("Нет access token")
            return
        }
        val url = EndpointUrls.websocket("ws/chats/$chatId", useFallback)
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .build()
        // Assigned before the open completes, so a concurrent attempt stops at the null check.
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (gen != generation || activeChatId != chatId) {
                    webSocket.close(1000, "stale")
                    return
                }
                socket = webSocket
                connected = true
                // A successful open resets the backoff and re-arms the fallback.
                reconnectAttempt = 0
                fallbackTried = false
                onConnectionCb?.invoke(true)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Traffic is counted even for stale frames, before the generation check.
                DataStorage.record(MediaKind.MESSAGE, bytesIn = text.toByteArray().size)
                // A frame from a superseded socket must never reach the
                // newly active chat.
                if (gen != generation) return
                try {
                    val env = gson.fromJson(text, ChatWsEnvelope::class.java)
                    when (env.type) {
                        "message", "receipt" -> {
                            // A frame without a message payload is ignored.
                            val confirmedMessage = env.message ?: return
                            onMessageCb?.invoke(confirmedMessage, env.client_id.orEmpty())
                        }
                        "error" -> onErrorCb?.invoke(env.detail ?: "Ошибка чата")
                    }
                } catch (error: Exception) {
                    onErrorCb?.invoke("Ошибка сообщения: ${error.message ?: "неизвестно"}")
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // A stale socket closing must not flip the connection
                // state for the chat it was superseded by.
                if (gen != generation) return
                connected = false
                onConnectionCb?.invoke(false)
                // Completes the close handshake, and onClosed then schedules the reconnect.
                webSocket.close(code, reason)
            }

            // Under the lock, so a failure that comes before connectInternal has stored this socket
            // waits for it and then clears it.
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { synchronized(this@ChatSocket) {
                if (gen != generation) return
                connected = false
                // Cleared only if this listener's socket is still the current one.
                if (socket === webSocket) socket = null
                onConnectionCb?.invoke(false)
                scheduleReconnect(chatId, gen)
            } }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { synchronized(this@ChatSocket) {
                if (gen != generation) return
                connected = false
                if (socket === webSocket) socket = null
                onConnectionCb?.invoke(false)
                // The fallback is tried once per failure chain, and each scheduled retry re-arms
                // it.
                if (!useFallback && !fallbackTried && EndpointUrls.hasPort80Fallback()) {
                    fallbackTried = true
                    connectInternal(chatId, useFallback = true, gen = gen)
                } else {
                    scheduleReconnect(chatId, gen)
                }
            } }
        })
    }

    private fun scheduleReconnect(chatId: Long, gen: Long) {
        if (gen != generation || activeChatId != chatId) return
        val attempt = reconnectAttempt++
        val delay = min(10_000L, 800L * (1L shl min(attempt, 4)))
        handler.postDelayed({
            // Skipped if a connect already started while this retry was waiting.
            if (gen != generation || activeChatId != chatId || socket != null) return@postDelayed
            fallbackTried = false
            connectInternal(chatId, useFallback = false, gen = gen)
        }, delay)
    }

    fun disconnect() {
        generation += 1
        // A null chat makes any queued connectInternal return without opening.
        activeChatId = null
        disconnectInternal(notifyServer = true, clearCallbacks = true)
    }

    private fun disconnectInternal(notifyServer: Boolean, clearCallbacks: Boolean) {
        handler.removeCallbacksAndMessages(null)
        connected = false
        val current = socket
        socket = null
        if (notifyServer) {
            try { current?.close(1000, "close") } catch (_: Throwable) {}
        } else {
            // cancel drops the socket at once, with no close frame sent to the server.
            try { current?.cancel() } catch (_: Throwable) {}
        }
        if (clearCallbacks) {
            onConnectionCb = null
            onMessageCb = null
            onErrorCb = null
        }
    }

    /** Sending over the socket is disabled; always returns false. */
    fun send(
        text: String,
        clientId: String,
        expiresInSeconds: Int? = null,
    ): Boolean = false

    fun sendVoice(
        mediaId: Long,
        durationMs: Int,
        clientId: String,
        expiresInSeconds: Int? = null,
    ): Boolean = false

}
