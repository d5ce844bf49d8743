// Stand-in backend: direct chats and the messages of every chat (direct chat id > 0, community
// chat -g, served under groups/ as CommunityRoutingInterceptor rewrites them), and secure/*, which
// relays end-to-end encrypted envelopes, receipts and media as opaque data.
package com.ralronia.stubserver

import com.google.gson.JsonObject

class SecureRelay {
    var sequence = 0L
    val devices = linkedMapOf<String, Pair<Long, JsonObject>>()
    val inbox = mutableMapOf<String, MutableList<Map<String, Any?>>>()
    val accepted = mutableMapOf<String, Map<String, Any?>>()
    val receipts = mutableListOf<Map<String, Any?>>()
    val blobs = mutableMapOf<String, Pair<Long, Media>>()
}

/** The message behind [wire] (direct id, or community id in either form) that [viewer] can see. */
internal fun Db.message(wire: Long, viewer: User): Message {
    val m = messages[rawId(wire)] ?: notFound("Message")
    if (viewer.id !in members(m.chatId) || !visible(m, viewer.id) || m.kind == "deleted") notFound("Message")
    return m
}

/** Checks that [viewer] is in chat [chatId] and returns the chat's ChatDto. */
internal fun Db.memberChat(chatId: Long, viewer: User) = anyChatDto(chatId, viewer)

internal fun Db.postMessage(chatId: Long, sender: User, text: String, kind: String, mediaIds: List<Long>, clientId: String?,
                            durationMs: Int = 0, replyTo: Long? = null, storyId: Long? = null, expiresIn: Int? = null): Message {
    val seconds = expiresIn ?: if (chatId > 0) chats[chatId]!!.disappearing else groups[-chatId]!!.disappearing
    val m = Message(nextId(), chatId, sender.id, text, kind, mediaIds, durationMs, clientId, replyTo, storyId,
        seconds.takeIf { it > 0 }?.let { now() + it * 1000L })
    messages[m.id] = m
    m.read[sender.id] = m.created
    m.delivered[sender.id] = m.created
    if (chatId > 0) chats[chatId]!!.removed.clear()
    return m
}

private fun Call.send(chatId: Long): Map<String, Any?> {
    memberChat(chatId)
    val clientId = str("client_id", "client_message_id", "uuid")?.takeIf { it.isNotBlank() }
    db.messages.values.firstOrNull { clientId != null && it.chatId == chatId && it.senderId == me.id && it.clientId == clientId }
        ?.let { return db.messageDto(it, me) }
    if (chatId < 0) db.groupCanSend(-chatId, me)
    val ids = longs("media_ids").ifEmpty { listOfNotNull(long("media_id")) }
    ids.forEach { if (db.media[it]?.ownerId != me.id) bad("Unknown media $it") }
    val text = str("text", "body").orEmpty()
    val storyId = long("story_id")?.also { db.stories[it] ?: notFound("Story") }
    if (text.isBlank() && ids.isEmpty() && storyId == null) bad("Message is empty")
    val replyTo = long("reply_to_id")?.let { db.message(it, me).id }
    val m = db.postMessage(chatId, me, text, str("kind", "type") ?: "text", ids, clientId, int("duration_ms") ?: 0, replyTo, storyId, int("expires_in_seconds"))
    storyId?.let { s -> db.notify(db.stories[s]!!.authorId, "story_reply", me, "${me.displayName} replied to your story") { this.storyId = s; messageId = db.wireId(m); this.chatId = chatId } }
    if (chatId < 0) Regex("@([A-Za-z0-9_.]{3,32})").findAll(text).mapNotNull { r -> db.users.values.firstOrNull { it.username.equals(r.groupValues[1], true) } }
        .filter { it.id in db.members(chatId) }.forEach { db.notify(it.id, "chat_mention", me, "${me.displayName} mentioned you") { messageId = db.wireId(m); this.chatId = chatId } }
    db.chatUpdated(m)
    return db.messageDto(m, me)
}

private fun Call.memberChat(chatId: Long) = db.memberChat(chatId, me)

/** Marks [list] read by the caller and tells each sender with chat.read. */
private fun Call.read(chatId: Long, list: List<Message>): List<Message> {
    val fresh = list.filter { it.senderId != me.id && me.id !in it.read }
    fresh.forEach { it.read[me.id] = now(); it.delivered.putIfAbsent(me.id, now()) }
    fresh.groupBy { it.senderId }.forEach { (sender, msgs) ->
        val u = db.users[sender] ?: return@forEach
        db.server.emit(sender, mapOf("type" to "chat.read", "chat_id" to chatId, "chat" to db.anyChatDto(chatId, u), "reader_id" to me.id,
            "read_ids" to msgs.map { db.wireId(it) }, "read_through_id" to db.wireId(msgs.last()), "read_at" to ts(now())))
    }
    return fresh
}

/** Deletes [m] for everyone (sender or a community admin) or hides it for the caller only. */
private fun Call.deleteMessage(m: Message, forEveryone: Boolean) {
    if (forEveryone) {
        if (m.senderId != me.id && (m.chatId > 0 || db.groupRights(-m.chatId, me)["delete_messages"] != true)) forbidden()
        if (m.chatId < 0 && m.senderId != me.id) db.log(-m.chatId, "message_deleted", me, db.users[m.senderId], mapOf("message_id" to m.id, "kind" to m.kind))
        m.kind = "deleted"
        m.text = ""
        db.chatUpdated(m)
    } else m.hiddenFor += me.id
}

private fun Call.removal(chatId: Long, deleteChat: Boolean): Map<String, Any?> {
    memberChat(chatId)
    // A direct chat's relayed (end-to-end encrypted) messages count too, as OFFSET + their sequence.
    val relayed = db.secure.accepted.values.filter { it["conversation_id"] == chatId }.maxOfOrNull { OFFSET + it["sequence"] as Long }
    val through = maxOf(db.messages.values.filter { it.chatId == chatId }.maxOfOrNull { it.id } ?: 0L, relayed ?: 0L)
    if (chatId > 0) db.chats[chatId]!!.let { it.cleared[me.id] = through; if (deleteChat) it.removed += me.id }
    else db.groups[-chatId]!!.cleared[me.id] = through
    db.server.emit(me.id, mapOf("type" to if (deleteChat) "chat.deleted" else "chat.history.cleared", "chat_id" to chatId, "cleared_through_id" to through))
    return mapOf("ok" to true, "chat_id" to chatId, "history_cleared" to true, "chat_deleted" to deleteChat, "cleared_through_id" to through)
}

/** The message routes shared by direct chats (chats/{id}) and communities (groups/{id}). */
private fun StubServer.messageRoutes(prefix: String, sign: Long) {
    get("$prefix/{id}/messages") {
        val chatId = sign * pathId("id")
        memberChat(chatId)
        val list = db.history(chatId, me.id).filter { it.kind != "deleted" }
        val limit = queryLong("limit")?.toInt() ?: 500
        val around = queryLong("around_message_id")?.let { db.message(it, me) }
        val page = if (around == null) list.takeLast(limit) else {
            val at = list.indexOf(around)
            list.subList(maxOf(0, at - limit / 2), minOf(list.size, at + limit / 2 + 1))
        }
        page.map { db.messageDto(it, me) }
    }
    post("$prefix/{id}/messages") { send(sign * pathId("id")) }
    post("$prefix/{id}/read") {
        val chatId = sign * pathId("id")
        memberChat(chatId)
        read(chatId, db.history(chatId, me.id)).map { db.messageDto(it, me) }
    }
    post("$prefix/{id}/read-visible") {
        val chatId = sign * pathId("id")
        memberChat(chatId)
        val ids = longs("message_ids").map { db.rawId(it) }.toSet()
        val through = long("through_message_id")?.let { db.rawId(it) }
        val marked = read(chatId, db.history(chatId, me.id).filter { it.id in ids || through != null && it.id <= through })
        mapOf("chat" to memberChat(chatId), "messages" to marked.map { db.messageDto(it, me) }, "read_ids" to marked.map { db.wireId(it) })
    }
    get("$prefix/{id}/disappearing") {
        val chatId = sign * pathId("id")
        memberChat(chatId)
        mapOf("seconds" to if (chatId > 0) db.chats[chatId]!!.disappearing else db.groups[-chatId]!!.disappearing)
    }
    put("$prefix/{id}/disappearing") {
        val chatId = sign * pathId("id")
        memberChat(chatId)
        val seconds = int("seconds")?.takeIf { it >= 0 } ?: bad("seconds is required")
        if (chatId > 0) db.chats[chatId]!!.disappearing = seconds else {
            if (db.groupRights(-chatId, me)["change_info"] != true) forbidden()
            db.log(-chatId, "timer_changed", me, null, mapOf("before" to db.groups[-chatId]!!.disappearing, "after" to seconds))
            db.groups[-chatId]!!.disappearing = seconds
        }
        mapOf("seconds" to seconds)
    }
    // Single messages: chats/messages/{id} carries direct ids, groups/messages/{n} community ids.
    val one = "$prefix/messages/{id}"
    fun Call.target() = db.message(if (sign < 0) -(OFFSET + pathId("id")) else pathId("id"), me)
    patch(one) {
        val m = target()
        if (m.senderId != me.id) forbidden()
        m.text = str("text")?.takeIf { it.isNotBlank() } ?: bad("Text is required")
        m.edited = now()
        db.chatUpdated(m)
        db.messageDto(m, me)
    }
    delete(one) { deleteMessage(target(), query("for_everyone") == "true"); ok }
    post("$one/reaction") {
        val m = target()
        val emoji = str("emoji")?.takeIf { it.isNotBlank() } ?: bad("Emoji is required")
        if (m.reactions[me.id] == emoji) m.reactions.remove(me.id) else {
            m.reactions[me.id] = emoji
            db.notify(m.senderId, "message_reaction", me, "${me.displayName} reacted $emoji") { messageId = db.wireId(m); chatId = m.chatId }
        }
        db.chatUpdated(m)
        db.messageDto(m, me)
    }
    post("$one/receipt") {
        val m = target()
        when (str("status")) {
            "read" -> read(m.chatId, listOf(m))
            "delivered" -> if (m.senderId != me.id && me.id !in m.delivered) {
                m.delivered[me.id] = now()
                db.users[m.senderId]?.let { s -> db.server.emit(s.id, mapOf("type" to "chat.receipt", "chat_id" to m.chatId, "chat" to db.anyChatDto(m.chatId, s), "message" to db.messageDto(m, s))) }
            }
            else -> bad("status must be delivered or read")
        }
        db.messageDto(m, me)
    }
    post("$one/transcription") {
        val m = target()
        if (m.kind != "voice" && m.kind != "video_message") bad("Only voice and video messages can be transcribed")
        throw Fail(422, "Speech recognition is not available on this server")
    }
}

internal fun StubServer.chatRoutes() {
    get("chats") {
        db.chats.values.filter { (it.a == me.id || it.b == me.id) && me.id !in it.removed }
            .map { db.chatDto(it, me) }.sortedByDescending { (it["last_message"] as? Map<*, *>)?.get("created_at") as? String ?: ts(0) }
    }
    post("chats/direct/{username}") {
        val other = db.user(path("username"))
        if (other.id == me.id) bad("You cannot chat with yourself")
        val chat = db.chats.values.firstOrNull { setOf(it.a, it.b) == setOf(me.id, other.id) }
            ?: Chat(db.nextId(), me.id, other.id).also { db.chats[it.id] = it }
        chat.removed -= me.id
        db.chatDto(chat, me)
    }
    messageRoutes("chats", 1)
    messageRoutes("groups", -1)
    delete("chats/{id}/history") { removal(pathId("id"), false) }
    delete("chats/{id}") { removal(pathId("id"), true) }
    post("messages/delete") {
        val forEveryone = bool("for_everyone") ?: false
        val done = longs("message_ids").filter { wire -> runCatching { deleteMessage(db.message(wire, me), forEveryone) }.isSuccess }
        mapOf("ok" to true, "message_ids" to done)
    }
    val forwarded = mutableMapOf<String, Map<String, Any?>>()
    post("messages/forward") {
        val requestId = str("request_id").orEmpty()
        forwarded["${me.id}:$requestId"]?.let { return@post it }
        val destination = long("destination_chat_id") ?: bad("destination_chat_id is required")
        memberChat(destination)
        if (destination < 0) db.groupCanSend(-destination, me)
        val copies = longs("message_ids").map { db.message(it, me) }.map { src ->
            db.postMessage(destination, me, src.text, src.kind, src.mediaIds, null, src.durationMs).also {
                it.forwardedFrom = db.userById(src.senderId).displayName
                db.chatUpdated(it)
            }
        }
        mapOf("ok" to true, "message_ids" to copies.map { db.wireId(it) }).also { if (requestId.isNotEmpty()) forwarded["${me.id}:$requestId"] = it }
    }
    get("legacy/conversations") { emptyList<Any>() }
    get("legacy/conversations/{id}/messages") { mapOf("messages" to emptyList<Any>(), "next_id" to 0, "complete" to true) }
    secureRoutes()
}

private fun StubServer.secureRoutes() {
    val relay = db.secure
    fun Call.myDevice() = session!!.secureDevice ?: bad("Register a secure device first")
    put("secure/device") {
        val id = body.get("device_id")?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() && relay.devices[it]?.first == me.id }
            ?: session!!.secureDevice ?: ("sd-" + token(12))
        body.addProperty("device_id", id)
        body.addProperty("user_id", me.id)
        relay.devices[id] = me.id to body
        session!!.secureDevice = id
        mapOf("device_id" to id, "user_id" to me.id)
    }
    get("secure/chats/{id}/devices") {
        val chatId = pathId("id")
        memberChat(chatId)
        val members = db.members(chatId)
        relay.devices.filter { (id, v) -> v.first in members && id != session!!.secureDevice }.map { it.value.second }
    }
    post("secure/messages") {
        val messageId = str("message_id") ?: bad("message_id is required")
        relay.accepted[messageId]?.let { return@post it }
        val chatId = long("conversation_id") ?: bad("conversation_id is required")
        memberChat(chatId)
        val members = db.members(chatId)
        val device = myDevice()
        val accepted = mapOf("message_id" to messageId, "sequence" to ++relay.sequence, "conversation_id" to chatId,
            "sender_id" to me.id, "sender_device_id" to device, "created_at" to (str("created_at") ?: ts(now())))
        body.getAsJsonArray("envelopes")?.map { it.asJsonObject }?.forEach { e ->
            val recipient = e.get("recipient_device_id").asString
            val owner = relay.devices[recipient]?.first?.takeIf { it in members } ?: bad("Unknown device $recipient")
            val event = accepted - "created_at" + mapOf("type" to "secure.envelope", "recipient_device_id" to recipient,
                "ciphertext" to e.get("ciphertext").asString, "message_type" to e.get("message_type").asInt,
                "protocol_version" to (e.get("protocol_version")?.asInt ?: 1), "chat_id" to chatId, "user_id" to me.id)
            relay.inbox.getOrPut(recipient) { mutableListOf() } += event
            server.emitDevice(owner, recipient, event)
        }
        relay.accepted[messageId] = accepted
        accepted
    }
    get("secure/inbox") { relay.inbox[myDevice()].orEmpty().toList() }
    get("secure/receipts") { relay.receipts.filter { it["sender_id"] == me.id }.map { it - "sender_id" } }
    post("secure/ack") {
        val device = myDevice()
        val messageId = str("message_id") ?: bad("message_id is required")
        val state = str("state") ?: bad("state is required")
        relay.inbox[device]?.removeIf { it["message_id"] == messageId }
        val sent = relay.accepted[messageId] ?: notFound("Message")
        val at = ts(now())
        val receipt = mapOf("message_id" to messageId, "sequence" to sent["sequence"], "conversation_id" to sent["conversation_id"],
            "device_id" to device, "state" to state, "delivered_at" to at, "read_at" to at.takeIf { state == "READ" })
        relay.receipts.removeIf { it["message_id"] == messageId && it["device_id"] == device }
        relay.receipts += receipt + ("sender_id" to sent["sender_id"])
        server.emit(sent["sender_id"] as Long, mapOf("type" to "secure.receipts", "receipts" to listOf(receipt)))
        ok
    }
    post("secure/chats/{id}/media") {
        val chatId = pathId("id")
        memberChat(chatId)
        val m = upload("chat")
        db.media.remove(m.id)
        val objectId = token(24)
        relay.blobs[objectId] = chatId to m
        mapOf("object_id" to objectId, "id" to objectId, "url" to server.baseUrl + "secure/files/" + objectId)
    }
    get("secure/media/{id}") {
        val (chatId, m) = relay.blobs[path("id")] ?: notFound("Media")
        memberChat(chatId)
        mapOf("object_id" to path("id"), "url" to server.baseUrl + "secure/files/" + path("id"), "size_bytes" to m.bytes.size.toString())
    }
    get("secure/files/{id}", public = true) {
        val m = relay.blobs[path("id")]?.second ?: notFound("Media")
        ctx.contentType("application/octet-stream").result(m.bytes)
        Unit
    }
    put("secure/push") { me.pushToken = str("token").orEmpty(); ok }
}
