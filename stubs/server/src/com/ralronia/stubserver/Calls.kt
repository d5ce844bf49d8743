// Stand-in backend: calls. Signalling goes through the REST routes and is pushed on ws/calls (and
// ws/events); SDP and ICE text are relayed unchanged. A call left ringing 90 s becomes missed.
package com.ralronia.stubserver

private const val RING_MILLIS = 90_000L

class CallRow(val id: Long, val callerId: Long, val calleeId: Long, val kind: String, val chatId: Long) {
    val created = now()
    var status = "ringing"
    var answered: Long? = null
    var ended: Long? = null
    /** Signals in order, each with the user it is for. */
    val signals = mutableListOf<Pair<Long, Map<String, Any?>>>()
    fun duration() = answered?.let { (((ended ?: now()) - it) / 1000).toInt() } ?: 0
    fun other(userId: Long) = if (userId == callerId) calleeId else callerId
    fun incoming() = signals.first { it.second["type"] == "call.incoming" }.second
}

/** Stores [event] for [to] with the next signal id and pushes it on both sockets. */
private fun Db.signal(call: CallRow, to: Long, event: Map<String, Any?>): Map<String, Any?> {
    val stored = event + mapOf("call_id" to call.id, "signal_id" to call.signals.size + 1L)
    call.signals += to to stored
    server.emit(to, stored, call = true)
    server.emit(to, stored)
    return stored
}

/** Ends [call] with [status], tells [notify] with call.ended and files the call in the chat. */
private fun Db.end(call: CallRow, status: String, reason: String, notify: List<Long>) {
    call.status = status
    call.ended = now()
    notify.forEach { signal(call, it, mapOf("type" to "call.ended", "reason" to reason, "kind" to call.kind)) }
    val m = postMessage(call.chatId, userById(call.callerId), "", "call", emptyList(), null)
    m.callId = call.id
    chatUpdated(m)
}

private fun Db.expireRinging() = calls.values.filter { it.status == "ringing" && it.created + RING_MILLIS < now() }
    .forEach { end(it, "missed", "missed", listOf(it.callerId, it.calleeId)) }

/** Repeats call.incoming of the calls ringing [userId], for a ws/calls socket that just opened. */
internal fun Db.ringing(userId: Long) {
    expireRinging()
    calls.values.filter { it.calleeId == userId && it.status == "ringing" }
        .forEach { server.emit(userId, it.incoming(), call = true) }
}

private fun Call.call(): CallRow {
    db.expireRinging()
    val c = db.calls[pathId("id")] ?: notFound("Call")
    if (me.id != c.callerId && me.id != c.calleeId) notFound("Call")
    return c
}

private fun Db.incomingEvent(c: CallRow, sdp: String?) = userById(c.callerId).let {
    mapOf("type" to "call.incoming", "user_id" to it.id, "kind" to c.kind, "caller" to peer(it, null), "peer" to peer(it, null), "sdp" to sdp)
}

internal fun StubServer.callRoutes() {
    get("calls/config") {
        val host = baseUrl.substringAfter("://").substringBefore(':').substringBefore('/')
        mapOf("ice_servers" to listOf(mapOf("urls" to listOf("stun:$host:3478"), "username" to "", "credential" to "")), "turn_enabled" to false, "media_encryption" to "DTLS-SRTP")
    }
    post("calls/start") {
        db.expireRinging()
        val callee = db.userById(long("to_user_id") ?: bad("to_user_id is required"))
        if (callee.id == me.id) bad("You cannot call yourself")
        if (!db.allowed(callee, "calls", me)) forbidden("${callee.displayName} does not accept calls from you")
        val sdp = str("sdp") ?: bad("sdp is required")
        val chat = db.chats.values.firstOrNull { setOf(it.a, it.b) == setOf(me.id, callee.id) } ?: Chat(db.nextId(), me.id, callee.id).also { db.chats[it.id] = it }
        val c = CallRow(db.nextId(), me.id, callee.id, str("kind") ?: "audio", chat.id)
        db.calls[c.id] = c
        db.signal(c, callee.id, db.incomingEvent(c, sdp))
        mapOf("type" to "call.ringing", "call_id" to c.id, "user_id" to callee.id, "kind" to c.kind, "peer" to db.peer(callee, me))
    }
    get("calls/pending") {
        db.expireRinging()
        db.calls.values.lastOrNull { it.calleeId == me.id && it.status == "ringing" }?.incoming()
    }
    post("calls/{id}/accept") {
        val c = call()
        if (me.id != c.calleeId) forbidden("Only the callee can accept")
        if (c.status != "ringing") throw Fail(409, "The call is ${c.status}")
        val sdp = str("sdp") ?: bad("sdp is required")
        c.status = "active"
        c.answered = now()
        db.signal(c, c.callerId, mapOf("type" to "call.accepted", "user_id" to me.id, "kind" to c.kind, "peer" to db.peer(me, null), "sdp" to sdp))
        mapOf("type" to "call.accepted", "call_id" to c.id, "kind" to c.kind)
    }
    post("calls/{id}/signals") {
        val c = call()
        if (c.status != "ringing" && c.status != "active") throw Fail(409, "The call is ${c.status}")
        val type = str("type")?.takeIf { it in setOf("webrtc.ice", "webrtc.restart", "webrtc.restart.answer") } ?: bad("Unknown signal type")
        db.signal(c, c.other(me.id), mapOf("type" to type, "user_id" to me.id, "sdp" to str("sdp"), "candidate" to str("candidate"),
            "sdp_mid" to str("sdp_mid", "sdpMid"), "sdp_mline_index" to int("sdp_mline_index", "sdpMLineIndex")))
    }
    get("calls/{id}/signals") {
        val c = call()
        val after = queryLong("after_id") ?: 0L
        c.signals.filter { it.first == me.id && (it.second["signal_id"] as Long) > after }.take(queryLong("limit")?.toInt() ?: 500).map { it.second }
    }
    post("calls/{id}/finish") {
        val c = call()
        if (c.status == "ringing" || c.status == "active") {
            val action = str("action") ?: "end"
            val (status, reason) = when {
                c.status == "active" -> "ended" to "ended"
                action == "decline" && me.id == c.calleeId -> "declined" to "declined"
                else -> "cancelled" to "cancelled"
            }
            db.end(c, status, reason, listOf(c.other(me.id)))
        }
        mapOf("ok" to true, "status" to c.status, "call_id" to c.id, "duration_seconds" to c.duration())
    }
    get("calls/history") {
        db.calls.values.filter { me.id == it.callerId || me.id == it.calleeId }.reversed().take(queryLong("limit")?.toInt() ?: 50).map {
            mapOf("id" to it.id, "caller_id" to it.callerId, "callee_id" to it.calleeId, "chat_id" to it.chatId, "kind" to it.kind,
                "status" to it.status, "created_at" to ts(it.created), "answered_at" to ts(it.answered), "ended_at" to ts(it.ended),
                "duration_seconds" to it.duration(), "peer" to db.peer(db.userById(it.other(me.id)), me))
        }
    }
    get("calls/events") {
        val after = queryLong("after_id") ?: 0L
        val list = db.messages.values.filter { it.kind == "call" && it.id > after && me.id in db.members(it.chatId) && db.visible(it, me.id) }
        mapOf("events" to list.map { mapOf("type" to "chat.updated", "chat_id" to it.chatId, "chat" to db.anyChatDto(it.chatId, me), "message" to db.messageDto(it, me)) },
            "next_id" to (list.lastOrNull()?.id ?: after), "complete" to true)
    }
    get("secure/calls/{id}/identity/{device}") {
        val c = call()
        val (owner, bundle) = db.secure.devices[path("device")]?.takeIf { it.first == c.other(me.id) } ?: notFound("Device")
        mapOf("user_id" to owner, "device_id" to path("device"), "identity_key" to bundle.get("identity_key")?.asString)
    }
}
