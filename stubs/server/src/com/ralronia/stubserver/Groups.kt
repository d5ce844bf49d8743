// Stand-in backend: communities (groups, channels, broadcasts: members, roles, invites, admin log,
// slow mode, comments on their messages) and the simpler /channels model.
package com.ralronia.stubserver

private val rightNames = listOf("send_messages", "change_info", "invite_users", "delete_messages", "ban_users", "manage_admins")
private val usernameRule = Regex("[A-Za-z][A-Za-z0-9_]{3,31}")

class Member(var role: String, var rights: MutableMap<String, Boolean>)

class Invite(val id: Long, val token: String, val label: String, val expires: Long?, val usageLimit: Int) {
    val created = now()
    var usage = 0
    var revoked = false
    fun expired() = expires != null && expires <= now()
    fun active() = !revoked && !expired() && (usageLimit == 0 || usage < usageLimit)
}

class LogEvent(val id: Long, val action: String, val actorId: Long, val targetId: Long?, val changes: Map<String, Any?>) {
    val created = now()
}

class Group(val id: Long, var title: String, var description: String, val kind: String, var isPrivate: Boolean, var ownerId: Long) {
    var username = ""
    var avatarMediaId: Long? = null
    var slowmode = 0
    var disappearing = 0
    val members = linkedMapOf<Long, Member>()
    val invites = mutableListOf<Invite>()
    val log = mutableListOf<LogEvent>()
    val cleared = mutableMapOf<Long, Long>()
    val lastSent = mutableMapOf<Long, Long>()
}

class GroupComment(val id: Long, val messageId: Long, val authorId: Long, var text: String, val parentId: Long?) {
    val created = now()
    var edited: Long? = null
    var deleted = false
    val likes = mutableSetOf<Long>()
}

class Channel(val id: Long, val slug: String, val title: String, val description: String, val isPrivate: Boolean, val commentsEnabled: Boolean, val ownerId: Long) {
    val created = now()
    val subscribers = linkedSetOf<Long>()
}

class ChannelPost(val id: Long, val channelId: Long, val authorId: Long, val text: String, val mediaId: Long?) {
    val created = now()
}

private fun rightsFor(role: String) = rightNames.associateWith { it == "send_messages" || role == "owner" || role == "admin" }.toMutableMap()

internal fun Db.member(gid: Long, viewer: User): Group {
    val g = groups[gid] ?: notFound("Community")
    if (viewer.id !in g.members) notFound("Community")
    return g
}

internal fun Db.groupRights(gid: Long, viewer: User): Map<String, Boolean> = member(gid, viewer).members[viewer.id]!!.rights

private fun Db.need(gid: Long, viewer: User, right: String): Group {
    val g = member(gid, viewer)
    if (g.members[viewer.id]!!.rights[right] != true) forbidden("You lack the right $right")
    return g
}

/** Checks the sender's right to post and the slow mode; records the send. */
internal fun Db.groupCanSend(gid: Long, sender: User) {
    val g = member(gid, sender)
    val m = g.members[sender.id]!!
    if (m.rights["send_messages"] != true || g.kind in setOf("channel", "broadcast") && m.role == "member") forbidden("Only admins can post here")
    val wait = (g.lastSent[sender.id] ?: 0L) + g.slowmode * 1000L - now()
    if (m.role == "member" && g.slowmode > 0 && wait > 0) throw Fail(429, "Slow mode: wait ${(wait + 999) / 1000} s")
    g.lastSent[sender.id] = now()
}

internal fun Db.log(gid: Long, action: String, actor: User, target: User?, changes: Map<String, Any?> = emptyMap()) {
    groups[gid]?.log?.add(LogEvent(nextId(), action, actor.id, target?.id, changes))
}

private fun publicUrl(g: Group) = if (g.username.isEmpty()) "" else "https://orbitchat.example/${g.username.lowercase()}"

/** The community as CommunityDto; a viewer outside it sees my_role "visitor" and no messages. */
internal fun Db.groupDto(g: Group, viewer: User?): Map<String, Any?> {
    val m = g.members[viewer?.id]
    val list = if (m != null) history(-g.id, viewer!!.id) else emptyList()
    return mapOf(
        "id" to g.id, "title" to g.title, "description" to g.description, "kind" to g.kind, "is_private" to g.isPrivate,
        "avatar_url" to url(media[g.avatarMediaId]), "member_count" to g.members.size, "online_count" to g.members.keys.count { online(it) },
        "owner_id" to g.ownerId, "my_role" to (m?.role ?: "visitor"), "rights" to (m?.rights ?: rightNames.associateWith { false }),
        "last_message" to list.lastOrNull()?.let { messageDto(it, viewer!!) },
        "unread_count" to list.count { it.senderId != viewer?.id && viewer?.id !in it.read },
        "username" to g.username, "public_url" to publicUrl(g), "mention_count" to 0, "verification" to "",
    )
}

internal fun Db.groupChatDto(g: Group, viewer: User): Map<String, Any?> {
    val dto = groupDto(g, viewer)
    return mapOf("id" to -g.id, "created_at" to ts(g.log.firstOrNull()?.created), "peer" to null, "kind" to g.kind, "title" to g.title,
        "group_id" to g.id) + dto.filterKeys { it in setOf("last_message", "unread_count", "member_count", "my_role", "rights", "online_count", "username", "public_url", "mention_count", "verification") }
}

private fun Db.inviteDto(i: Invite) = mapOf(
    "url" to "https://profile.orbitchat.example/join/${i.token}", "expires_at" to (ts(i.expires) ?: ""), "id" to i.id, "label" to i.label,
    "created_at" to ts(i.created), "usage_limit" to i.usageLimit, "usage_count" to i.usage, "revoked" to i.revoked,
    "expired" to i.expired(), "active" to i.active(), "never_expires" to (i.expires == null),
)

private fun Db.memberDto(g: Group, uid: Long, viewer: User) =
    g.members[uid]!!.let { mapOf("user" to peer(userById(uid), viewer), "role" to it.role, "rights" to it.rights) }

private fun Db.join(g: Group, u: User, how: Map<String, Any?>): Map<String, Any?> {
    if (u.id !in g.members) {
        g.members[u.id] = Member("member", rightsFor("member"))
        g.cleared[u.id] = messages.values.filter { it.chatId == -g.id }.maxOfOrNull { it.id } ?: 0L
        log(g.id, "member_joined", u, u, how)
    }
    return groupDto(g, u)
}

private fun Db.validGroupName(name: String?, self: Group?): String {
    val clean = name?.trim()?.removePrefix("@").orEmpty()
    if (clean.isEmpty()) return ""
    if (!usernameRule.matches(clean)) bad("Username must be 4-32 letters, digits or '_' and start with a letter")
    if (groups.values.any { it !== self && it.username.equals(clean, true) } || users.values.any { it.username.equals(clean, true) }) throw Fail(409, "Username is already taken")
    return clean
}

private fun Db.groupComment(id: Long, viewer: User): GroupComment {
    val c = groupComments[id] ?: notFound("Comment")
    message(-(OFFSET + c.messageId), viewer)
    return c
}

private fun Db.groupCommentDto(c: GroupComment, viewer: User) = mapOf(
    "id" to c.id, "post_id" to c.messageId, "text" to (if (c.deleted) "" else c.text), "created_at" to ts(c.created),
    "author" to peer(userById(c.authorId), viewer), "parent_id" to c.parentId,
    "reply_to" to groupComments[c.parentId]?.let { peer(userById(it.authorId), viewer) },
    "likes" to c.likes.size, "liked_by_me" to (viewer.id in c.likes), "deleted" to c.deleted, "edited_at" to ts(c.edited),
)

private fun Db.channelDto(c: Channel, viewer: User) = mapOf(
    "id" to c.id, "slug" to c.slug, "title" to c.title, "description" to c.description, "is_private" to c.isPrivate,
    "comments_enabled" to c.commentsEnabled, "created_at" to ts(c.created), "owner" to peer(userById(c.ownerId), viewer),
    "subscribers" to c.subscribers.size, "subscribed_by_me" to (viewer.id in c.subscribers), "owned_by_me" to (viewer.id == c.ownerId), "verification" to "",
)

private fun Db.channelPostDto(p: ChannelPost, viewer: User) = media[p.mediaId].let { m ->
    mapOf("id" to p.id, "channel_id" to p.channelId, "text" to p.text, "created_at" to ts(p.created),
        "author" to peer(userById(p.authorId), viewer), "media_url" to url(m), "media_kind" to m?.kind)
}

private fun Db.channel(id: Long, viewer: User): Channel {
    val c = channels[id] ?: notFound("Channel")
    if (c.isPrivate && viewer.id != c.ownerId && viewer.id !in c.subscribers) notFound("Channel")
    return c
}

internal fun StubServer.groupRoutes() {
    get("groups") { db.groups.values.filter { me.id in it.members }.map { db.groupDto(it, me) } }
    post("groups") {
        val title = str("title")?.trim()?.takeIf { it.isNotEmpty() } ?: bad("Title is required")
        val kind = str("kind")?.takeIf { it in setOf("group", "channel", "broadcast", "community") } ?: "group"
        val g = Group(db.nextId(), title, str("description").orEmpty(), kind, bool("is_private") ?: true, me.id)
        g.username = db.validGroupName(str("username"), null)
        db.groups[g.id] = g
        g.members[me.id] = Member("owner", rightsFor("owner"))
        longs("member_ids").mapNotNull { db.users[it] }.filter { it.id != me.id }.forEach { u ->
            g.members[u.id] = Member("member", rightsFor("member"))
            db.log(g.id, "member_added", me, u)
        }
        db.groupDto(g, me)
    }
    get("groups/discover") {
        val q = query("q")?.lowercase().orEmpty()
        db.groups.values.filter { !it.isPrivate && (q in it.title.lowercase() || q in it.username.lowercase()) }.map { db.groupDto(it, me) }
    }
    get("groups/resolve/{username}") {
        val kind = query("kind")
        val g = db.groups.values.firstOrNull { it.username.isNotEmpty() && it.username.equals(path("username"), true) && (kind == null || it.kind == kind) }
            ?: notFound("Community")
        db.groupDto(g, me)
    }
    fun Call.invite(): Pair<Group, Invite> {
        val token = path("token")
        val g = db.groups.values.firstOrNull { g -> g.invites.any { it.token == token } } ?: notFound("Invite")
        val i = g.invites.first { it.token == token }
        if (!i.active()) throw Fail(410, "This invite link is no longer valid")
        return g to i
    }
    get("groups/invite/{token}") { db.groupDto(invite().first, me) }
    post("groups/join/{token}") {
        val (g, i) = invite()
        if (me.id !in g.members) i.usage++
        db.join(g, me, mapOf("invite_id" to i.id, "invite_label" to i.label))
    }
    get("groups/messages/{id}/comments") {
        val m = db.message(-(OFFSET + pathId("id")), me)
        val after = queryLong("after_id") ?: 0L
        db.groupComments.values.filter { it.messageId == m.id && it.id > after }.take(queryLong("limit")?.toInt() ?: 200).map { db.groupCommentDto(it, me) }
    }
    post("groups/messages/{id}/comments") {
        val m = db.message(-(OFFSET + pathId("id")), me)
        val text = str("text")?.trim()?.takeIf { it.isNotEmpty() } ?: bad("Comment is empty")
        val parent = long("parent_id")?.let { db.groupComment(it, me) }
        val c = GroupComment(db.nextId(), m.id, me.id, text, parent?.id)
        db.groupComments[c.id] = c
        db.notify(m.senderId, "comment", me, "${me.displayName} commented: $text") { messageId = db.wireId(m); chatId = m.chatId }
        db.groupCommentDto(c, me)
    }
    patch("groups/comments/{id}") {
        val c = db.groupComment(pathId("id"), me)
        if (c.authorId != me.id || c.deleted) forbidden()
        c.text = str("text")?.trim()?.takeIf { it.isNotEmpty() } ?: bad("Comment is empty")
        c.edited = now()
        db.groupCommentDto(c, me)
    }
    delete("groups/comments/{id}") {
        val c = db.groupComment(pathId("id"), me)
        val gid = -db.messages[c.messageId]!!.chatId
        if (c.authorId != me.id && db.groupRights(gid, me)["delete_messages"] != true) forbidden()
        c.deleted = true
        db.groupCommentDto(c, me)
    }
    post("groups/comments/{id}/like") {
        val c = db.groupComment(pathId("id"), me)
        if (!c.likes.remove(me.id)) c.likes.add(me.id)
        db.groupCommentDto(c, me)
    }
    get("groups/{id}") {
        val g = db.groups[pathId("id")] ?: notFound("Community")
        if (g.isPrivate && me.id !in g.members) notFound("Community")
        db.groupDto(g, me)
    }
    patch("groups/{id}") {
        val g = db.need(pathId("id"), me, "change_info")
        val info = { mapOf("title" to g.title, "description" to g.description, "private" to g.isPrivate, "username" to g.username, "avatar_media_id" to g.avatarMediaId) }
        val before = info()
        str("title")?.trim()?.takeIf { it.isNotEmpty() }?.let { g.title = it }
        str("description")?.let { g.description = it }
        bool("is_private")?.let { g.isPrivate = it }
        if (body.has("username")) g.username = db.validGroupName(str("username"), g)
        long("avatar_media_id")?.let { if (db.media[it]?.ownerId != me.id) bad("Unknown media $it"); g.avatarMediaId = it }
        val changes = info().filter { (k, v) -> before[k] != v }
        if (changes.isNotEmpty()) db.log(g.id, "info_changed", me, null, changes)
        db.groupDto(g, me)
    }
    delete("groups/{id}") {
        val g = db.member(pathId("id"), me)
        if (g.ownerId != me.id) forbidden("Only the owner can delete the community")
        db.groups.remove(g.id)
        db.messages.values.removeIf { it.chatId == -g.id }
        ok
    }
    get("groups/{id}/members") { val g = db.member(pathId("id"), me); g.members.keys.map { db.memberDto(g, it, me) } }
    post("groups/{id}/members") {
        val g = db.need(pathId("id"), me, "invite_users")
        longs("user_ids").mapNotNull { db.users[it] }.filter { it.id !in g.members }.forEach { u ->
            g.members[u.id] = Member("member", rightsFor("member"))
            db.log(g.id, "member_added", me, u)
        }
        ok
    }
    patch("groups/{id}/members/{userId}") {
        val g = db.need(pathId("id"), me, "manage_admins")
        val target = g.members[pathId("userId")] ?: notFound("Member")
        if (target.role == "owner") forbidden("The owner's role cannot be changed")
        val role = str("role")?.takeIf { it in setOf("admin", "member") } ?: bad("role must be admin or member")
        val given = obj("rights")
        target.role = role
        target.rights = rightNames.associateWith { given?.get(it)?.asBoolean ?: rightsFor(role)[it]!! }.toMutableMap()
        db.log(g.id, "rights_changed", me, db.users[pathId("userId")], mapOf("role" to role, "rights" to target.rights))
        db.memberDto(g, pathId("userId"), me)
    }
    delete("groups/{id}/members/{userId}") {
        val g = db.need(pathId("id"), me, "ban_users")
        val uid = pathId("userId")
        if (g.members[uid]?.role == "owner") forbidden("The owner cannot be removed")
        g.members.remove(uid) ?: notFound("Member")
        db.log(g.id, "member_removed", me, db.users[uid])
        ok
    }
    get("groups/{id}/admin-log") {
        val g = db.member(pathId("id"), me)
        if (g.members[me.id]!!.role == "member") forbidden("Only admins can read the log")
        val before = queryLong("before") ?: Long.MAX_VALUE
        val action = query("action")
        val page = g.log.filter { it.id < before && (action == null || it.action == action) }.reversed().take(50)
        mapOf("items" to page.map {
            mapOf("id" to it.id, "action" to it.action, "actor" to db.userDto(db.userById(it.actorId), me),
                "target" to db.users[it.targetId]?.let { t -> db.userDto(t, me) }, "changes" to it.changes, "created_at" to ts(it.created))
        }, "next_before" to page.lastOrNull()?.id?.takeIf { last -> g.log.any { it.id < last && (action == null || it.action == action) } })
    }
    get("groups/{id}/slowmode") { mapOf("seconds" to db.member(pathId("id"), me).slowmode) }
    put("groups/{id}/slowmode") {
        val g = db.need(pathId("id"), me, "change_info")
        val before = g.slowmode
        g.slowmode = int("seconds")?.takeIf { it >= 0 } ?: bad("seconds is required")
        db.log(g.id, "slowmode_changed", me, null, mapOf("before" to before, "after" to g.slowmode))
        mapOf("seconds" to g.slowmode)
    }
    get("groups/{id}/invites") { db.need(pathId("id"), me, "invite_users").invites.map { db.inviteDto(it) } }
    post("groups/{id}/invites") {
        val g = db.need(pathId("id"), me, "invite_users")
        val seconds = int("expires_in_seconds") ?: 604_800
        val i = Invite(db.nextId(), token(18), str("label").orEmpty(), seconds.takeIf { it > 0 }?.let { now() + it * 1000L }, int("usage_limit") ?: 0)
        g.invites += i
        db.log(g.id, "invite_created", me, null, mapOf("invite_id" to i.id, "label" to i.label, "usage_limit" to i.usageLimit.takeIf { it > 0 },
            "expires_in_seconds" to seconds.takeIf { it > 0 }))
        db.inviteDto(i)
    }
    delete("groups/{id}/invites/{inviteId}") {
        val g = db.need(pathId("id"), me, "invite_users")
        val i = g.invites.firstOrNull { it.id == pathId("inviteId") } ?: notFound("Invite")
        i.revoked = true
        db.log(g.id, "invite_revoked", me, null, mapOf("invite_id" to i.id))
        mapOf("ok" to true, "revoked" to true)
    }
    post("groups/{id}/transfer") {
        val g = db.member(pathId("id"), me)
        if (g.ownerId != me.id) forbidden("Only the owner can transfer the community")
        val to = long("user_id")?.takeIf { it in g.members && it != me.id } ?: bad("The new owner must be a member")
        g.members[to] = Member("owner", rightsFor("owner"))
        g.members[me.id] = Member("admin", rightsFor("admin"))
        g.ownerId = to
        db.log(g.id, "owner_transferred", me, db.users[to])
        db.groupDto(g, me)
    }
    post("groups/{id}/join") {
        val g = db.groups[pathId("id")] ?: notFound("Community")
        if (g.isPrivate && me.id !in g.members) forbidden("This community is private: join by invite link")
        db.join(g, me, mapOf("public" to true))
    }
    post("groups/{id}/leave") {
        val g = db.member(pathId("id"), me)
        if (g.ownerId == me.id && g.members.size > 1) bad("Transfer ownership before leaving")
        g.members.remove(me.id)
        db.log(g.id, "member_left", me, me)
        if (g.members.isEmpty()) db.groups.remove(g.id)
        ok
    }

    get("channels") {
        val q = query("q")?.lowercase().orEmpty()
        db.channels.values.filter { (!it.isPrivate || me.id == it.ownerId || me.id in it.subscribers) && (q in it.title.lowercase() || q in it.slug.lowercase()) }
            .map { db.channelDto(it, me) }
    }
    post("channels") {
        val slug = str("slug")?.trim()?.removePrefix("@").orEmpty()
        if (!usernameRule.matches(slug)) bad("Slug must be 4-32 letters, digits or '_' and start with a letter")
        if (db.channels.values.any { it.slug.equals(slug, true) }) throw Fail(409, "Slug is already taken")
        val c = Channel(db.nextId(), slug, str("title")?.trim()?.takeIf { it.isNotEmpty() } ?: bad("Title is required"),
            str("description").orEmpty(), bool("is_private") ?: false, bool("comments_enabled") ?: true, me.id)
        db.channels[c.id] = c
        db.channelDto(c, me)
    }
    get("channels/{id}/posts") {
        val c = db.channel(pathId("id"), me)
        db.channelPosts.values.filter { it.channelId == c.id }.reversed().map { db.channelPostDto(it, me) }
    }
    post("channels/{id}/subscribe") {
        val c = db.channel(pathId("id"), me)
        mapOf("subscribed" to if (c.subscribers.remove(me.id)) false else c.subscribers.add(me.id))
    }
    post("channels/{id}/posts") {
        val c = db.channel(pathId("id"), me)
        if (c.ownerId != me.id) forbidden("Only the owner can post")
        val mediaId = long("media_id")?.also { if (db.media[it]?.ownerId != me.id) bad("Unknown media $it") }
        val text = str("text").orEmpty()
        if (text.isBlank() && mediaId == null) bad("Post is empty")
        val p = ChannelPost(db.nextId(), c.id, me.id, text, mediaId)
        db.channelPosts[p.id] = p
        db.channelPostDto(p, me)
    }
}
