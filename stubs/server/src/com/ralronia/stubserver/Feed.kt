// Stand-in backend: feed, posts, comments, media uploads and albums, notifications.
package com.ralronia.stubserver

private val postStatuses = setOf("published", "hidden", "archived", "draft")

private fun Db.post(id: Long, viewer: User): Post {
    val p = posts[id] ?: notFound("Post")
    if (p.status != "published" && p.authorId != viewer.id) notFound("Post")
    return p
}

private fun Db.ownPost(id: Long, viewer: User): Post = post(id, viewer).also { if (it.authorId != viewer.id) forbidden() }

/** The caller's own uploads among [ids], at most ten. */
private fun Call.ownMedia(ids: List<Long>): List<Long> {
    if (ids.size > 10) bad("At most 10 media items")
    ids.forEach { if (db.media[it]?.ownerId != me.id) bad("Unknown media $it") }
    return ids.distinct()
}

private fun Db.mentions(text: String, actor: User, fill: Notification.() -> Unit) =
    Regex("@([A-Za-z0-9_.]{3,32})").findAll(text).mapNotNull { m -> users.values.firstOrNull { it.username.equals(m.groupValues[1], true) } }
        .distinct().forEach { notify(it.id, "mention", actor, "${actor.displayName} mentioned you", fill) }

/** Comment rows under post or media [owner]; after a delete, replies lose their parent. */
private fun Db.deleteComment(c: Comment, viewer: User): Map<String, Any?> {
    val owner = c.postId?.let { posts[it]?.authorId } ?: media[c.mediaId]?.ownerId
    if (viewer.id != c.authorId && viewer.id != owner) forbidden()
    comments.remove(c.id)
    val detached = comments.values.filter { it.parentId == c.id }.onEach { it.parentId = null }.map { it.id }
    val count = comments.values.count { if (c.postId != null) it.postId == c.postId else it.mediaId == c.mediaId }
    val event = mapOf("comment_id" to c.id, "post_id" to c.postId, "media_id" to c.mediaId, "comments_count" to count, "detached_reply_ids" to detached)
    if (c.postId != null) server.emitFollowers(true, c.postId, owner, event + ("type" to "post.comment.deleted"))
    else server.emitFollowers(false, c.mediaId!!, owner, event + ("type" to "media.comment.deleted"))
    return event + ("ok" to true)
}

private fun Call.addComment(postId: Long?, mediaId: Long?, ownerId: Long): Map<String, Any?> {
    val text = str("text")?.trim()?.takeIf { it.isNotEmpty() } ?: bad("Comment is empty")
    val parent = long("parent_id")?.let { db.comments[it] ?: notFound("Comment") }
    if (parent != null && (parent.postId != postId || parent.mediaId != mediaId)) bad("Reply to another thread")
    val c = Comment(db.nextId(), postId, mediaId, me.id, text, parent?.id)
    db.comments[c.id] = c
    val count = db.comments.values.count { if (postId != null) it.postId == postId else it.mediaId == mediaId }
    fun Notification.target() { this.postId = postId; this.mediaId = mediaId; commentId = c.id }
    db.notify(ownerId, "comment", me, "${me.displayName} commented: $text") { target() }
    parent?.let { db.notify(it.authorId, "reply", me, "${me.displayName} replied: $text") { target() } }
    db.mentions(text, me) { target() }
    val dto = db.commentDto(c, me)
    if (postId != null) server.emitFollowers(true, postId, ownerId, mapOf("type" to "post.comment.created", "post_id" to postId, "comment" to dto, "comments_count" to count))
    else server.emitFollowers(false, mediaId!!, ownerId, mapOf("type" to "media.comment.created", "media_id" to mediaId, "media_comment" to dto, "comments_count" to count))
    // The app takes a new media comment's comments_count as the photo's total.
    return if (postId != null) dto else dto + ("comments_count" to count)
}

private fun Db.albumDto(a: Album): Map<String, Any?> {
    val items = media.values.filter { it.albumId == a.id }
    return mapOf("id" to a.id, "owner_user_id" to a.ownerId, "name" to a.name, "visibility" to a.visibility, "system_key" to a.systemKey,
        "count" to items.size, "cover_url" to url(items.lastOrNull()), "created_at" to ts(a.created))
}

/** Whether [viewer] may see content that [owner] shared with [visibility]. */
internal fun Db.sees(owner: Long, visibility: String, viewer: User): Boolean = owner == viewer.id || when (visibility) {
    "everyone", "public", "" -> true
    "followers" -> owner in viewer.following
    "contacts", "close_friends" -> owner in viewer.following && viewer.id in userById(owner).following
    else -> false
}

internal fun StubServer.feedRoutes() {
    get("feed") {
        val scope = query("scope") ?: "global"
        val all = db.posts.values.filter { it.status == "published" && (scope == "global" || it.authorId in me.following || it.authorId == me.id) }
        all.reversed().drop(queryLong("offset")?.toInt() ?: 0).take(queryLong("limit")?.toInt() ?: 30).map { db.postDto(it, me) }
    }
    get("me/posts") { db.posts.values.filter { it.authorId == me.id }.reversed().take(queryLong("limit")?.toInt() ?: 100).map { db.postDto(it, me) } }
    get("me/saved-posts") { db.posts.values.filter { me.id in it.saved && it.status == "published" }.reversed().map { db.postDto(it, me) } }
    post("posts") {
        val ids = ownMedia(longs("media_ids").ifEmpty { listOfNotNull(long("media_id")) })
        val text = str("text").orEmpty().trim()
        if (text.isEmpty() && ids.isEmpty()) bad("Post is empty")
        val p = Post(db.nextId(), me.id, text, ids)
        db.posts[p.id] = p
        db.mentions(text, me) { postId = p.id }
        db.postDto(p, me)
    }
    patch("posts/{id}/status") {
        val p = db.ownPost(pathId("id"), me)
        p.status = str("status")?.takeIf { it in postStatuses } ?: bad("Unknown status")
        p.updated = now()
        db.postDto(p, me)
    }
    patch("posts/{id}") {
        val p = db.ownPost(pathId("id"), me)
        p.text = str("text").orEmpty().trim()
        if (body.has("media_ids") && !body.get("media_ids").isJsonNull) p.mediaIds = ownMedia(longs("media_ids"))
        if (p.text.isEmpty() && p.mediaIds.isEmpty()) bad("Post is empty")
        p.updated = now()
        server.emitFollowers(true, p.id, null, mapOf("type" to "post.updated", "post" to db.postDto(p, null)))
        db.postDto(p, me)
    }
    delete("posts/{id}") {
        val p = db.ownPost(pathId("id"), me)
        db.posts.remove(p.id)
        db.comments.values.removeIf { it.postId == p.id }
        ok
    }
    post("posts/{id}/reaction") {
        val p = db.post(pathId("id"), me)
        val emoji = str("emoji")?.takeIf { it.isNotBlank() } ?: bad("Emoji is required")
        if (p.reactions[me.id] == emoji) p.reactions.remove(me.id) else {
            p.reactions[me.id] = emoji
            db.notify(p.authorId, "reaction", me, "${me.displayName} reacted $emoji") { postId = p.id }
        }
        server.emitFollowers(true, p.id, p.authorId, mapOf("type" to "post.updated", "post" to db.postDto(p, null)))
        db.postDto(p, me)
    }
    post("posts/{id}/like") {
        val p = db.post(pathId("id"), me)
        val liked = if (p.likes.remove(me.id)) false else p.likes.add(me.id)
        if (liked) db.notify(p.authorId, "post_like", me, "${me.displayName} liked your post") { postId = p.id }
        server.emitFollowers(true, p.id, p.authorId, mapOf("type" to "post.like.updated", "post_id" to p.id, "likes" to p.likes.size))
        mapOf("liked" to liked, "likes" to p.likes.size)
    }
    post("posts/{id}/bookmark") {
        val p = db.post(pathId("id"), me)
        mapOf("saved" to if (p.saved.remove(me.id)) false else p.saved.add(me.id))
    }
    get("posts/{id}/comments") {
        val p = db.post(pathId("id"), me)
        db.comments.values.filter { it.postId == p.id }.map { db.commentDto(it, me) }
    }
    post("posts/{id}/comments") {
        val p = db.post(pathId("id"), me)
        addComment(p.id, null, p.authorId)
    }
    post("comments/{id}/like") {
        val c = db.comments[pathId("id")] ?: notFound("Comment")
        val liked = if (c.likes.remove(me.id)) false else c.likes.add(me.id)
        if (liked) db.notify(c.authorId, "comment_like", me, "${me.displayName} liked your comment") { postId = c.postId; mediaId = c.mediaId; commentId = c.id }
        mapOf("liked" to liked, "likes" to c.likes.size)
    }
    delete("comments/{id}") { db.deleteComment(db.comments[pathId("id")]?.takeIf { it.postId != null } ?: notFound("Comment"), me) }

    // Media: uploads (multipart part "file"), likes, comments; the bytes are served at files/{id}.
    post("media/photo") {
        val album = queryLong("album_id")?.let { db.albums[it]?.takeIf { a -> a.ownerId == me.id } ?: notFound("Album") }
        db.mediaDto(upload("photo", album?.id), me)
    }
    for (kind in listOf("voice", "video-message", "chat", "post", "story")) post("media/$kind") { db.mediaDto(upload(kind), me) }
    delete("media/comments/{id}") { db.deleteComment(db.comments[pathId("id")]?.takeIf { it.mediaId != null } ?: notFound("Comment"), me) }
    get("media/{id}/comments") {
        val m = db.media[pathId("id")] ?: notFound("Media")
        db.comments.values.filter { it.mediaId == m.id }.map { db.commentDto(it, me) }
    }
    post("media/{id}/comments") {
        val m = db.media[pathId("id")] ?: notFound("Media")
        addComment(null, m.id, m.ownerId)
    }
    post("media/{id}/like") {
        val m = db.media[pathId("id")] ?: notFound("Media")
        val liked = if (m.likes.remove(me.id)) false else m.likes.add(me.id)
        if (liked) db.notify(m.ownerId, "like", me, "${me.displayName} liked your photo") { mediaId = m.id }
        server.emitFollowers(false, m.id, m.ownerId, mapOf("type" to "media.like.updated", "media_id" to m.id, "likes" to m.likes.size))
        mapOf("liked" to liked, "likes" to m.likes.size)
    }
    delete("media/{id}") {
        val m = db.media[pathId("id")]?.takeIf { it.ownerId == me.id } ?: notFound("Media")
        db.media.remove(m.id)
        db.comments.values.removeIf { it.mediaId == m.id }
        me.avatarHistory.remove(m.id)
        if (me.avatarMediaId == m.id) me.avatarMediaId = me.avatarHistory.firstOrNull()
        ok
    }

    get("me/albums") { db.albums.values.filter { it.ownerId == me.id }.map { db.albumDto(it) } }
    get("users/{username}/albums") {
        val u = db.user(path("username"))
        db.albums.values.filter { it.ownerId == u.id && db.sees(u.id, it.visibility, me) }.map { db.albumDto(it) }
    }
    post("albums") {
        val name = str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: bad("Album name is required")
        val a = Album(db.nextId(), me.id, name, str("visibility") ?: "everyone", null)
        db.albums[a.id] = a
        db.albumDto(a)
    }
    patch("albums/{id}") {
        val a = db.albums[pathId("id")]?.takeIf { it.ownerId == me.id } ?: notFound("Album")
        str("name")?.trim()?.takeIf { it.isNotEmpty() }?.let { a.name = it }
        str("visibility")?.let { a.visibility = it }
        db.albumDto(a)
    }
    delete("albums/{id}") {
        val a = db.albums[pathId("id")]?.takeIf { it.ownerId == me.id } ?: notFound("Album")
        if (a.systemKey != null) bad("This album cannot be deleted")
        db.albums.remove(a.id)
        db.media.values.filter { it.albumId == a.id }.forEach { it.albumId = null }
        ok
    }
    get("albums/{id}/items") {
        val a = db.albums[pathId("id")]?.takeIf { db.sees(it.ownerId, it.visibility, me) } ?: notFound("Album")
        mapOf("album" to db.albumDto(a), "items" to db.media.values.filter { it.albumId == a.id }.reversed().map { db.mediaDto(it, me) })
    }

    get("notifications") {
        val mine = db.notifications.values.filter { it.userId == me.id }.reversed()
        mapOf("unread" to mine.count { !it.read }, "items" to mine.map { db.notificationDto(it, me) })
    }
    post("notifications/read-all") { db.notifications.values.filter { it.userId == me.id }.forEach { it.read = true }; ok }
    get("notifications/{id}/target") {
        val n = db.notifications[pathId("id")]?.takeIf { it.userId == me.id } ?: notFound("Notification")
        val m = db.media[n.mediaId]
        mapOf("kind" to db.targetKind(n), "post_id" to n.postId, "comment_id" to n.commentId, "media_id" to n.mediaId,
            "media_url" to db.url(m), "media_kind" to (m?.kind ?: "image"), "owned_by_me" to (m?.ownerId == me.id || db.posts[n.postId]?.authorId == me.id),
            "story_id" to n.storyId, "message_id" to n.messageId, "chat_id" to n.chatId)
    }
    post("notifications/{id}/read") {
        (db.notifications[pathId("id")]?.takeIf { it.userId == me.id } ?: notFound("Notification")).read = true
        ok
    }
}
