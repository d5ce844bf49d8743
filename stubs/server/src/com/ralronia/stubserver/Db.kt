// The stand-in backend's in-memory state and the JSON shapes it answers with (field names as in
// the app's data/ DTOs). Guarded by one lock: every handler runs inside synchronized(db).
package com.ralronia.stubserver

import com.google.gson.JsonObject

/** Community messages travel as chat -g with ids -(OFFSET + n); routes under groups/ use n. */
const val OFFSET = 1_000_000_000_000L

class User(val id: Long, var username: String, var displayName: String, val salt: String, var passwordHash: String) {
    var bio = ""
    var statusText = ""
    var avatarMediaId: Long? = null
    val avatarHistory = mutableListOf<Long>()
    val created = now()
    var lastSeen = now()
    var email: String? = null
    var inactiveMonths = 12
    var pushToken = ""
    val following = linkedSetOf<Long>()
    val privacy = mutableMapOf<String, String>()
    val exceptions = mutableMapOf<String, MutableSet<Long>>()
    /** Authors whose story notifications this user turned on; a follower gets them from then on. */
    val storySubscribed = mutableSetOf<Long>()
    val storyHidden = mutableSetOf<Long>()
    fun exceptionsOf(key: String) = exceptions.getOrPut(key) { linkedSetOf() }
}

class Device(val id: String, var name: String, var platform: String, var os: String, var app: String, var trusted: Boolean = false)

class Session(val id: String, val userId: Long, val device: Device) {
    var access = ""
    var refresh = ""
    var accessExpires = 0L
    val created = now()
    var lastSeen = now()
    var secureDevice: String? = null
}

class Media(val id: Long, val ownerId: Long, val kind: String, val contentType: String, val bytes: ByteArray, var albumId: Long?) {
    val created = now()
    val likes = mutableSetOf<Long>()
}

class Album(val id: Long, val ownerId: Long, var name: String, var visibility: String, val systemKey: String?) {
    val created = now()
}

class Post(val id: Long, val authorId: Long, var text: String, var mediaIds: List<Long>) {
    val created = now()
    var updated = created
    var status = "published"
    val likes = linkedSetOf<Long>()
    val saved = mutableSetOf<Long>()
    val reactions = linkedMapOf<Long, String>()
}

/** A comment on a post ([postId]) or on a media item ([mediaId]). */
class Comment(val id: Long, val postId: Long?, val mediaId: Long?, val authorId: Long, var text: String, var parentId: Long?) {
    val created = now()
    val likes = mutableSetOf<Long>()
}

class Message(
    val id: Long, val chatId: Long, val senderId: Long, var text: String, var kind: String, val mediaIds: List<Long>,
    val durationMs: Int, val clientId: String?, val replyToId: Long?, val storyId: Long?, val expiresAt: Long?,
) {
    val created = now()
    var edited: Long? = null
    var forwardedFrom = ""
    var callId: Long? = null
    val reactions = linkedMapOf<Long, String>()
    val read = mutableMapOf<Long, Long>()
    val delivered = mutableMapOf<Long, Long>()
    val hiddenFor = mutableSetOf<Long>()
}

/** A direct chat between [a] and [b]; each side clears or removes it on its own. */
class Chat(val id: Long, val a: Long, val b: Long) {
    val created = now()
    val cleared = mutableMapOf<Long, Long>()
    val removed = mutableSetOf<Long>()
    var disappearing = 0
    fun other(userId: Long) = if (userId == a) b else a
}

class Notification(val id: Long, val userId: Long, val type: String, val actorId: Long?, val text: String) {
    val created = now()
    var read = false
    var postId: Long? = null
    var commentId: Long? = null
    var mediaId: Long? = null
    var storyId: Long? = null
    var messageId: Long? = null
    var chatId: Long? = null
}

class Db(val server: StubServer) {
    // Each server starts its ids at its own offset, so the app's per-account caches (keyed by
    // account id) never mistake one server's account for another's within a test run.
    private var seq = java.util.concurrent.ThreadLocalRandom.current().nextLong(1, 1_000_000) * 1000
    fun nextId() = ++seq
    val users = linkedMapOf<Long, User>()
    val sessions = linkedMapOf<String, Session>()
    val challenges = mutableMapOf<String, Map<String, String>>()
    val verifications = mutableMapOf<String, Map<String, String>>()
    val media = linkedMapOf<Long, Media>()
    val albums = linkedMapOf<Long, Album>()
    val posts = linkedMapOf<Long, Post>()
    val comments = linkedMapOf<Long, Comment>()
    val stories = linkedMapOf<Long, Story>()
    val releases = mutableListOf<Release>()
    val chats = linkedMapOf<Long, Chat>()
    val groups = linkedMapOf<Long, Group>()
    val messages = linkedMapOf<Long, Message>()
    val groupComments = linkedMapOf<Long, GroupComment>()
    val channels = linkedMapOf<Long, Channel>()
    val channelPosts = linkedMapOf<Long, ChannelPost>()
    val notifications = linkedMapOf<Long, Notification>()
    val calls = linkedMapOf<Long, CallRow>()
    val secure = SecureRelay()

    /** The session of a valid, unexpired bearer token, or null. */
    fun session(header: String?): Session? {
        val bearer = header?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return sessions.values.firstOrNull { it.access == bearer && it.accessExpires > now() }
    }

    fun user(username: String): User =
        users.values.firstOrNull { it.username.equals(username.removePrefix("@"), true) } ?: notFound("User")
    fun userById(id: Long): User = users[id] ?: notFound("User")

    fun url(media: Media?) = media?.let { server.baseUrl + "files/" + it.id }.orEmpty()
    fun online(userId: Long) = server.eventSockets.any { it.userId == userId && it.foreground }

    /** Whether [viewer] passes [owner]'s privacy setting [key]; exceptions invert the rule. */
    fun allowed(owner: User, key: String, viewer: User?): Boolean {
        if (viewer == null || viewer.id == owner.id) return viewer != null
        val rule = when (owner.privacy[key] ?: "everyone") {
            "everyone" -> true
            "followers" -> owner.id in viewer.following
            "contacts" -> owner.id in viewer.following && viewer.id in owner.following
            else -> false
        }
        return rule != (viewer.id in owner.exceptionsOf(key))
    }

    fun peer(u: User, viewer: User?): Map<String, Any?> {
        val visible = allowed(u, "last_seen", viewer)
        return mapOf(
            "id" to u.id, "username" to u.username, "display_name" to u.displayName, "role" to "user",
            "avatar_url" to url(media[u.avatarMediaId]), "online" to (visible && online(u.id)),
            "last_seen_at" to ts(u.lastSeen.takeIf { visible }), "status_text" to u.statusText, "verification" to "",
        )
    }

    fun userDto(u: User, viewer: User?) = peer(u, viewer) + mapOf(
        "bio" to u.bio, "avatar_media_id" to u.avatarMediaId, "has_avatar" to (u.avatarMediaId != null),
        "created_at" to ts(u.created), "followers" to users.values.count { u.id in it.following },
        "following" to u.following.size, "posts" to posts.values.count { it.authorId == u.id },
        "is_following" to (viewer != null && u.id in viewer.following), "chat_id" to null,
        "account_uuid" to "acct-${u.id}", "account_status" to "active", "lynx_id" to u.id,
        "avatar_history" to u.avatarHistory.mapNotNull { media[it] }
            .map { mapOf("media_id" to it.id, "url" to url(it), "created_at" to ts(it.created)) },
    )

    fun mediaDto(m: Media, viewer: User?) = mapOf(
        "id" to m.id, "kind" to m.kind, "content_type" to m.contentType, "size_bytes" to m.bytes.size.toLong(),
        "created_at" to ts(m.created), "url" to url(m), "likes" to m.likes.size,
        "comments" to comments.values.count { it.mediaId == m.id }, "liked_by_me" to (viewer?.id in m.likes),
    )

    fun attachments(ids: List<Long>) = ids.mapNotNull { media[it] }.map {
        mapOf("id" to it.id, "kind" to it.kind, "url" to url(it), "content_type" to it.contentType, "size_bytes" to it.bytes.size.toLong())
    }

    fun reactions(map: Map<Long, String>, viewer: User?) = map.values.distinct().map { emoji ->
        mapOf("emoji" to emoji, "count" to map.values.count { it == emoji }, "reacted_by_me" to (viewer != null && map[viewer.id] == emoji))
    }

    fun postDto(p: Post, viewer: User?): Map<String, Any?> {
        val first = media[p.mediaIds.firstOrNull()]
        return mapOf(
            "id" to p.id, "text" to p.text, "status" to p.status, "created_at" to ts(p.created), "updated_at" to ts(p.updated),
            "author" to peer(userById(p.authorId), viewer), "likes" to p.likes.size,
            "comments" to comments.values.count { it.postId == p.id }, "liked_by_me" to (viewer?.id in p.likes),
            "media_id" to first?.id, "media_kind" to first?.kind, "media_url" to url(first),
            "owned_by_me" to (viewer?.id == p.authorId), "saved_by_me" to (viewer?.id in p.saved),
            "reactions" to reactions(p.reactions, viewer), "media_items" to attachments(p.mediaIds),
        )
    }

    fun commentDto(c: Comment, viewer: User?): Map<String, Any?> {
        val owner = c.postId?.let { posts[it]?.authorId } ?: media[c.mediaId]?.ownerId
        return mapOf(
            "id" to c.id, "post_id" to (c.postId ?: 0L), "media_id" to c.mediaId, "text" to c.text, "created_at" to ts(c.created),
            "author" to peer(userById(c.authorId), viewer), "parent_id" to c.parentId,
            "reply_to" to comments[c.parentId]?.let { peer(userById(it.authorId), viewer) },
            "likes" to c.likes.size, "liked_by_me" to (viewer?.id in c.likes),
            "can_delete" to (viewer != null && (viewer.id == c.authorId || viewer.id == owner)),
            "comments_count" to comments.values.count { it.parentId == c.id },
        )
    }

    /** Whether [viewer] sees message [m]: not cleared, removed for them or expired. */
    fun visible(m: Message, viewer: Long): Boolean {
        val cleared = if (m.chatId > 0) chats[m.chatId]?.cleared?.get(viewer) else groups[-m.chatId]?.cleared?.get(viewer)
        return viewer !in m.hiddenFor && m.id > (cleared ?: 0L) && (m.expiresAt == null || m.expiresAt > now())
    }

    fun wireId(m: Message) = if (m.chatId < 0) -(OFFSET + m.id) else m.id
    fun rawId(wire: Long) = if (wire < -OFFSET) -wire - OFFSET else wire

    fun messageDto(m: Message, viewer: User): Map<String, Any?> {
        val first = media[m.mediaIds.firstOrNull()]
        val others = if (m.senderId == viewer.id) m.read.filterKeys { it != viewer.id }.values.minOrNull() else m.read[viewer.id]
        val delivered = if (m.senderId == viewer.id) m.delivered.filterKeys { it != viewer.id }.values.minOrNull() else m.delivered[viewer.id]
        val reply = messages[m.replyToId]
        val story = stories[m.storyId]
        val call = calls[m.callId]
        return mapOf(
            "id" to wireId(m), "chat_id" to m.chatId, "sender_id" to m.senderId, "text" to m.text, "kind" to m.kind,
            "media_id" to first?.id, "media_url" to url(first), "duration_ms" to m.durationMs, "created_at" to ts(m.created),
            "sender" to peer(userById(m.senderId), viewer), "call_id" to m.callId, "call_kind" to call?.kind,
            "call_status" to call?.status, "call_duration_seconds" to (call?.duration() ?: 0),
            "delivered_at" to ts(delivered ?: others), "read_at" to ts(others), "local_status" to "",
            "edited_at" to ts(m.edited), "expires_at" to ts(m.expiresAt), "reply_to_id" to reply?.let { wireId(it) },
            "reply_to" to reply?.let { mapOf("id" to wireId(it), "sender_id" to it.senderId, "text" to it.text, "kind" to it.kind, "expires_at" to ts(it.expiresAt)) },
            "story_id" to m.storyId,
            "story" to story?.let { mapOf("id" to it.id, "author" to peer(userById(it.authorId), viewer), "media_kind" to media[it.mediaId]?.kind, "media_url" to url(media[it.mediaId]), "text" to it.text, "created_at" to ts(it.created)) },
            "reactions" to reactions(m.reactions, viewer), "media_items" to attachments(m.mediaIds),
            "forwarded_from" to m.forwardedFrom, "client_id" to m.clientId,
        )
    }

    fun history(chatId: Long, viewer: Long) = messages.values.filter { it.chatId == chatId && visible(it, viewer) }

    fun chatDto(c: Chat, viewer: User): Map<String, Any?> {
        val peer = userById(c.other(viewer.id))
        val list = history(c.id, viewer.id)
        return mapOf(
            "id" to c.id, "created_at" to ts(c.created), "peer" to peer(peer, viewer),
            "last_message" to list.lastOrNull()?.let { messageDto(it, viewer) },
            "unread_count" to list.count { it.senderId != viewer.id && viewer.id !in it.read },
            "kind" to "direct", "title" to peer.displayName, "member_count" to 2, "my_role" to "member",
            "online_count" to listOf(c.a, c.b).count { online(it) }, "username" to peer.username, "public_url" to "",
            "mention_count" to 0, "verification" to "",
        )
    }

    /** The chat of [chatId] (direct > 0, community < 0) that [viewer] belongs to, as a ChatDto. */
    fun anyChatDto(chatId: Long, viewer: User): Map<String, Any?> =
        if (chatId > 0) chatDto(directChat(chatId, viewer), viewer) else groupChatDto(member(-chatId, viewer), viewer)

    fun directChat(id: Long, viewer: User): Chat {
        val chat = chats[id] ?: notFound("Chat")
        if (viewer.id != chat.a && viewer.id != chat.b) notFound("Chat")
        return chat
    }

    fun members(chatId: Long): Collection<Long> =
        if (chatId > 0) chats[chatId]?.let { listOf(it.a, it.b) }.orEmpty() else groups[-chatId]?.members?.keys.orEmpty()

    /** Pushes chat.updated with [m] to every member, the sender included. */
    fun chatUpdated(m: Message) = members(m.chatId).forEach { uid ->
        val u = users[uid] ?: return@forEach
        if (!visible(m, uid)) return@forEach
        server.emit(uid, mapOf("type" to "chat.updated", "chat_id" to m.chatId, "chat" to anyChatDto(m.chatId, u), "message" to messageDto(m, u), "client_id" to m.clientId))
    }

    fun notify(userId: Long, type: String, actor: User?, text: String, fill: Notification.() -> Unit = {}) {
        if (userId == actor?.id || userId !in users) return
        val n = Notification(nextId(), userId, type, actor?.id, text).apply(fill)
        notifications[n.id] = n
        server.emit(userId, mapOf("type" to "notification.created", "notification" to notificationDto(n, users[userId]!!)))
    }

    fun notificationDto(n: Notification, viewer: User) = mapOf(
        "id" to n.id, "type" to n.type, "text" to n.text, "post_id" to n.postId, "comment_id" to n.commentId,
        "media_id" to n.mediaId, "created_at" to ts(n.created), "read" to n.read,
        "actor" to users[n.actorId]?.let { peer(it, viewer) }, "target_kind" to targetKind(n),
        "target_id" to (n.postId ?: n.mediaId ?: n.storyId ?: n.messageId), "target_chat_id" to n.chatId,
        "mention_count" to 0, "chat_title" to "", "chat_kind" to if ((n.chatId ?: 0) < 0) "group" else "direct",
        "action_label" to "",
    )

    fun targetKind(n: Notification) = when {
        n.messageId != null -> "message"; n.storyId != null -> "story"; n.postId != null -> "post"; n.mediaId != null -> "media"; n.type == "follow" -> "followers"; else -> ""
    }

    /** Tells [userId]'s chat partners whether the user is online now. */
    fun presence(userId: Long) {
        val u = users[userId] ?: return
        u.lastSeen = now()
        chats.values.filter { it.a == userId || it.b == userId }.map { it.other(userId) }.distinct().forEach { other ->
            val viewer = users[other] ?: return@forEach
            val shown = allowed(u, "last_seen", viewer)
            server.emit(other, mapOf("type" to "presence.changed", "user_id" to userId, "online" to (shown && online(userId)),
                "last_seen_at" to ts(u.lastSeen.takeIf { shown }), "hidden" to !shown))
        }
    }

    /** A frame the app sends on ws/events: presence, chat activity relays and subscriptions. */
    fun clientFrame(socket: Socket, frame: JsonObject) {
        val type = frame.get("type")?.asString ?: return
        val id = frame.get("id")?.takeIf { !it.isJsonNull }?.asLong
        when (type) {
            "presence.foreground" -> {
                socket.foreground = frame.get("active")?.asBoolean ?: true
                presence(socket.userId)
            }
            "subscribe.post" -> id?.let(socket.posts::add)
            "unsubscribe.post" -> id?.let(socket.posts::remove)
            "subscribe.media" -> id?.let(socket.media::add)
            "unsubscribe.media" -> id?.let(socket.media::remove)
            "chat.typing", "chat.recording_voice", "chat.activity" -> {
                val chatId = frame.get("chat_id")?.asLong ?: return
                val me = users[socket.userId] ?: return
                if (socket.userId !in members(chatId)) return
                val event = mapOf(
                    "type" to type, "chat_id" to chatId, "user_id" to me.id, "peer" to peer(me, null),
                    "active" to (frame.get("active")?.asBoolean ?: false), "activity" to frame.get("activity")?.asString,
                )
                members(chatId).filter { it != me.id }.forEach { server.emit(it, event) }
            }
        }
    }
}
