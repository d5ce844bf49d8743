// Stand-in backend: stories (feed, views, reactions, archive, albums, author toggles).
package com.ralronia.stubserver

class Story(val id: Long, val authorId: Long, val mediaId: Long?, var text: String, var visibility: String, var albumName: String, var expires: Long) {
    val created = now()
    var archived = false
    var savedToProfile = false
    val views = linkedMapOf<Long, Long>()
    val reactions = linkedMapOf<Long, String>()
    val reports = mutableMapOf<Long, String>()
    fun live() = !archived && expires > now()
}

private fun hours(value: Int?): Int = (value ?: 24).also { if (it !in 1..720) bad("expire_hours must be 1-720") }

private fun Db.storyDto(s: Story, viewer: User): Map<String, Any?> {
    val m = media[s.mediaId]
    return mapOf(
        "id" to s.id, "author" to peer(userById(s.authorId), viewer), "media_id" to s.mediaId, "media_kind" to m?.kind,
        "media_url" to url(m), "text" to s.text, "visibility" to s.visibility, "album_name" to s.albumName,
        "created_at" to ts(s.created), "expires_at" to ts(s.expires), "archived" to s.archived,
        "owned_by_me" to (s.authorId == viewer.id), "viewed_by_me" to (viewer.id in s.views),
        "views_count" to s.views.size, "reactions" to reactions(s.reactions, viewer), "saved_to_profile" to s.savedToProfile,
    )
}

private fun Db.story(id: Long, viewer: User): Story {
    val s = stories[id] ?: notFound("Story")
    if (s.authorId != viewer.id && (!s.live() && !s.savedToProfile || !sees(s.authorId, s.visibility, viewer))) notFound("Story")
    return s
}

private fun Db.ownStory(id: Long, viewer: User) = story(id, viewer).also { if (it.authorId != viewer.id) forbidden() }

private fun Db.storyAlbums(owner: User, viewer: User) =
    stories.values.filter { it.authorId == owner.id && it.albumName.isNotBlank() && (owner.id == viewer.id || sees(owner.id, it.visibility, viewer)) }
        .groupBy { it.albumName }.map { (name, list) -> mapOf("name" to name, "count" to list.size, "items" to list.map { storyDto(it, viewer) }) }

internal fun StubServer.storyRoutes() {
    get("stories/feed") {
        db.stories.values.filter {
            it.live() && (it.authorId == me.id || it.authorId in me.following && it.authorId !in me.storyHidden && db.sees(it.authorId, it.visibility, me))
        }.sortedWith(compareBy({ it.authorId != me.id }, { it.authorId }, { it.created })).map { db.storyDto(it, me) }
    }
    post("stories") {
        val mediaId = long("media_id")?.also { if (db.media[it]?.ownerId != me.id) bad("Unknown media $it") }
        val text = str("text").orEmpty().trim()
        if (mediaId == null && text.isEmpty()) bad("Story is empty")
        val s = Story(db.nextId(), me.id, mediaId, text, str("visibility") ?: "everyone", str("album_name").orEmpty().trim(),
            now() + hours(int("expire_hours")) * 3_600_000L)
        db.stories[s.id] = s
        db.users.values.filter { me.id in it.following && me.id in it.storySubscribed && db.sees(me.id, s.visibility, it) }
            .forEach { db.notify(it.id, "story", me, "${me.displayName} posted a story") { storyId = s.id } }
        db.storyDto(s, me)
    }
    post("stories/authors/{username}/notifications") {
        val u = db.user(path("username"))
        mapOf("enabled" to (!me.storySubscribed.remove(u.id) && me.storySubscribed.add(u.id)))
    }
    post("stories/authors/{username}/hidden") {
        val u = db.user(path("username"))
        mapOf("hidden" to if (me.storyHidden.remove(u.id)) false else me.storyHidden.add(u.id))
    }
    get("stories/{id}") { db.storyDto(db.story(pathId("id"), me), me) }
    get("stories/{id}/viewers") {
        val s = db.ownStory(pathId("id"), me)
        s.views.map { (uid, at) ->
            db.peer(db.userById(uid), me) + mapOf("viewed_at" to ts(at), "reaction_emoji" to s.reactions[uid])
        }
    }
    post("stories/{id}/view") {
        val s = db.story(pathId("id"), me)
        if (s.authorId != me.id) s.views.putIfAbsent(me.id, now())
        db.storyDto(s, me)
    }
    post("stories/{id}/reaction") {
        val s = db.story(pathId("id"), me)
        val emoji = str("emoji")?.takeIf { it.isNotBlank() } ?: bad("Emoji is required")
        if (s.reactions[me.id] == emoji) s.reactions.remove(me.id) else {
            s.reactions[me.id] = emoji
            s.views.putIfAbsent(me.id, now())
            db.notify(s.authorId, "story_reaction", me, "${me.displayName} reacted $emoji to your story") { storyId = s.id }
        }
        db.storyDto(s, me)
    }
    post("stories/{id}/report") {
        val s = db.story(pathId("id"), me)
        if (s.authorId == me.id) bad("You cannot report your own story")
        s.reports[me.id] = str("reason", "text").orEmpty()
        ok
    }
    post("stories/{id}/archive") {
        val s = db.ownStory(pathId("id"), me)
        s.archived = true
        db.storyDto(s, me)
    }
    patch("stories/{id}") {
        val s = db.ownStory(pathId("id"), me)
        str("text")?.let { s.text = it.trim() }
        str("visibility")?.let { s.visibility = it }
        str("album_name")?.let { s.albumName = it.trim() }
        int("expire_hours")?.let { s.expires = s.created + hours(it) * 3_600_000L }
        bool("saved_to_profile")?.let { s.savedToProfile = it }
        db.storyDto(s, me)
    }
    delete("stories/{id}") { db.stories.remove(db.ownStory(pathId("id"), me).id); ok }
    get("users/{username}/stories") {
        val u = db.user(path("username"))
        val archive = query("include_archive") == "true" && u.id == me.id
        db.stories.values.filter { it.authorId == u.id && (archive || it.live()) && db.sees(u.id, it.visibility, me) }.map { db.storyDto(it, me) }
    }
    get("users/{username}/story-albums") { db.storyAlbums(db.user(path("username")), me) }
    get("me/story-albums") { db.storyAlbums(me, me) }
}
