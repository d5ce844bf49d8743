// Stand-in backend: accounts (auth, sessions, challenges), profiles, follows, search, settings.
package com.ralronia.stubserver

import java.util.Base64

private const val ACCESS_LIFETIME = 30 * 60 * 1000L
private val usernamePattern = Regex("[A-Za-z0-9_.]{3,32}")

/** New tokens for [s]; the access token is shaped like a JWT with the user id in `sub`. */
private fun Db.issue(s: Session): Map<String, Any?> {
    val expires = now() + ACCESS_LIFETIME
    val encoder = Base64.getUrlEncoder().withoutPadding()
    val claims = gson.toJson(mapOf("sub" to s.userId.toString(), "sid" to s.id, "did" to s.device.id, "exp" to expires / 1000))
    s.access = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
        encoder.encodeToString(claims.toByteArray()) + "." + token(16)
    s.refresh = token(32)
    s.accessExpires = expires
    return mapOf("access_token" to s.access, "refresh_token" to s.refresh, "token_type" to "bearer", "session_id" to s.id, "device_id" to s.device.id)
}

private fun Call.signIn(u: User): Map<String, Any?> {
    val info = obj("device") ?: obj("device_info")
    fun field(name: String, default: String) = info?.get(name)?.takeIf { !it.isJsonNull }?.asString ?: default
    val device = Device(field("device_id", "dev-" + token(9)), field("device_name", "Unknown device"), field("platform", "android"), field("os_version", ""), field("app_version", ""))
    val s = Session("ses-" + token(9), u.id, device)
    db.sessions[s.id] = s
    return db.issue(s) + mapOf("user" to db.userDto(u, u))
}

/** Spends a verified challenge's token for [purpose] and returns its target (email or phone). */
private fun Db.spend(tokenValue: String?, purpose: String): String {
    val v = verifications.remove(tokenValue ?: "") ?: bad("Verification is missing or expired")
    if (v["purpose"] != purpose) bad("Verification was made for another purpose")
    return v["target"]!!
}

private fun Db.validUsername(name: String, self: User?): String {
    val clean = name.trim().removePrefix("@")
    if (!usernamePattern.matches(clean)) bad("Username must be 3-32 letters, digits, '_' or '.'")
    if (users.values.any { it !== self && it.username.equals(clean, true) }) throw Fail(409, "Username is already taken")
    return clean
}

private fun Db.securityDto(u: User) = mapOf(
    "email_hint" to u.email?.replace(Regex("(?<=.).(?=[^@]*@)"), "*"), "has_email" to (u.email != null),
    "email_verified" to (u.email != null), "inactive_months" to u.inactiveMonths,
)

internal fun StubServer.authRoutes() {
    get("auth/registration/settings", public = true) {
        mapOf("registration_mode" to "open", "require_verified_identity" to false, "email_available" to true, "phone_available" to true, "otp_ttl_seconds" to 600)
    }
    post("auth/register", public = true) {
        val username = db.validUsername(str("username") ?: bad("Username is required"), null)
        val password = str("password").orEmpty()
        if (password.length < 8) bad("Password must be at least 8 characters")
        val email = str("verification_token")?.takeIf { it.isNotBlank() }?.let { db.spend(it, "register") }
        val salt = token(8)
        val u = User(db.nextId(), username, str("display_name")?.takeIf { it.isNotBlank() } ?: username, salt, hash(password, salt))
        u.email = email
        db.users[u.id] = u
        signIn(u)
    }
    post("auth/login", public = true) {
        val id = str("identifier", "username").orEmpty().trim().removePrefix("@")
        val u = db.users.values.firstOrNull { it.username.equals(id, true) || it.email.equals(id, true) }
        if (u == null || u.passwordHash != hash(str("password").orEmpty(), u.salt)) bad("Wrong username or password")
        signIn(u)
    }
    post("auth/challenge", public = true) {
        val purpose = str("purpose") ?: "register"
        val target = str("target")?.trim()?.takeIf { it.isNotEmpty() } ?: bad("Target is required")
        if (purpose != "register" && session == null) throw Fail(401, "Not authenticated")
        val code = (100000 + java.security.SecureRandom().nextInt(900000)).toString()
        val id = "ch-" + token(9)
        db.challenges[id] = mapOf("code" to code, "kind" to (str("kind") ?: "email"), "target" to target, "purpose" to purpose)
        mapOf("challenge_id" to id, "delivery_hint" to target.take(2) + "***", "expires_in" to 600, "provider" to "debug", "debug_code" to code)
    }
    post("auth/challenge/verify", public = true) {
        val id = str("challenge_id").orEmpty()
        val c = db.challenges[id] ?: bad("Challenge not found or expired")
        if (c["code"] != str("code")?.trim()) bad("Wrong code")
        db.challenges.remove(id)
        val verification = "vt-" + token()
        db.verifications[verification] = c
        mapOf("verified" to true, "kind" to c["kind"], "delivery_hint" to c["target"]!!.take(2) + "***", "verification_token" to verification)
    }
    post("auth/refresh", public = true) {
        val refresh = str("refresh_token")
        val s = db.sessions.values.firstOrNull { refresh != null && it.refresh == refresh } ?: throw Fail(401, "Invalid refresh token")
        db.issue(s)
    }
    post("auth/logout") { db.sessions.remove(session!!.id); ok }
    get("auth/sessions") {
        db.sessions.values.filter { it.userId == me.id }.map {
            mapOf("id" to it.id, "current" to (it === session), "ip" to "127.0.0.1", "created_at" to ts(it.created),
                "last_seen_at" to ts(it.lastSeen), "expires_at" to ts(it.accessExpires),
                "device" to it.device.let { d -> mapOf("id" to d.id, "device_name" to d.name, "platform" to d.platform, "os_version" to d.os, "app_version" to d.app, "trusted" to d.trusted) })
        }
    }
    delete("auth/sessions/others") {
        val others = db.sessions.values.filter { it.userId == me.id && it !== session }
        others.forEach { db.sessions.remove(it.id) }
        mapOf("ok" to true, "revoked" to others.size)
    }
    delete("auth/sessions/{id}") {
        val s = db.sessions[path("id")]?.takeIf { it.userId == me.id } ?: notFound("Session")
        db.sessions.remove(s.id)
        mapOf("ok" to true, "current" to (s === session))
    }
    patch("auth/devices/{id}/trust") {
        val devices = db.sessions.values.filter { it.userId == me.id && it.device.id == path("id") }.map { it.device }
        if (devices.isEmpty()) notFound("Device")
        devices.forEach { it.trusted = bool("trusted") ?: true }
        mapOf("ok" to true, "trusted" to devices.first().trusted)
    }

    get("me") { db.userDto(me, me) }
    patch("me") {
        str("username")?.takeIf { it.isNotBlank() }?.let { me.username = db.validUsername(it, me) }
        str("display_name")?.takeIf { it.isNotBlank() }?.let { me.displayName = it.trim() }
        str("bio")?.let { me.bio = it }
        str("status_text")?.let { me.statusText = it }
        db.userDto(me, me)
    }
    post("me/avatar") {
        val album = db.albums.values.firstOrNull { it.ownerId == me.id && it.systemKey == "avatars" }
            ?: Album(db.nextId(), me.id, "Avatars", "everyone", "avatars").also { db.albums[it.id] = it }
        val m = upload("photo", album.id)
        me.avatarMediaId = m.id
        me.avatarHistory.add(0, m.id)
        db.userDto(me, me)
    }
    get("me/security") { db.securityDto(me) }
    patch("me/security") {
        me.inactiveMonths = int("inactive_months")?.takeIf { it in 1..24 } ?: bad("inactive_months must be 1-24")
        db.securityDto(me)
    }
    post("me/security/activity") { me.lastSeen = now(); ok }
    post("me/security/email") {
        me.email = db.spend(str("verification_token"), "link_identity")
        db.securityDto(me)
    }
    post("me/security/delete") {
        if (str("confirmation") != "DELETE_ACCOUNT") bad("Confirmation is missing")
        val email = me.email
        if (email != null) {
            if (db.spend(str("verification_token"), "account_delete") != email) bad("Verification was made for another address")
        } else if (me.passwordHash != hash(str("password").orEmpty(), me.salt)) bad("Wrong password")
        db.deleteAccount(me)
        mapOf("deleted" to true)
    }
    put("me/password") {
        if (me.passwordHash != hash(str("current_password").orEmpty(), me.salt)) bad("Wrong current password")
        val next = str("new_password").orEmpty()
        if (next.length < 8) bad("Password must be at least 8 characters")
        me.passwordHash = hash(next, me.salt)
        db.sessions.values.filter { it.userId == me.id && it !== session }.forEach { db.sessions.remove(it.id) }
        mapOf("ok" to true) + db.issue(session!!)
    }
    post("devices/push-token") { me.pushToken = str("token").orEmpty(); ok }
    delete("devices/push-token") { me.pushToken = ""; ok }

    // Privacy settings: calls, last seen, followers and following lists, each with exceptions.
    fun privacy(key: String, path: String, exceptionsPath: String, withExceptions: Boolean) {
        fun Call.dto(): Map<String, Any?> = mapOf("privacy" to (me.privacy[key] ?: "everyone")) +
            (if (withExceptions) mapOf("exceptions" to me.exceptionsOf(key).mapNotNull { db.users[it] }.map { db.peer(it, me) }) else emptyMap())
        get(path) { dto() }
        patch(path) {
            val value = str("privacy") ?: bad("privacy is required")
            if (value !in setOf("everyone", "followers", "contacts", "private", "nobody")) bad("Unknown privacy value")
            me.privacy[key] = value
            if (key == "last_seen") db.presence(me.id)
            dto()
        }
        post("$exceptionsPath/{username}") { me.exceptionsOf(key).add(db.user(path("username")).id); ok }
        delete("$exceptionsPath/{username}") { me.exceptionsOf(key).remove(db.user(path("username")).id); ok }
    }
    privacy("calls", "me/call-settings", "me/call-exceptions", false)
    get("me/call-exceptions") { me.exceptionsOf("calls").mapNotNull { db.users[it] }.map { db.peer(it, me) } }
    privacy("last_seen", "me/privacy/last-seen", "me/last-seen-exceptions", true)
    get("me/last-seen-exceptions") { me.exceptionsOf("last_seen").mapNotNull { db.users[it] }.map { db.peer(it, me) } }
    privacy("followers", "me/privacy/followers", "me/privacy/followers/exceptions", true)
    privacy("following", "me/privacy/following", "me/privacy/following/exceptions", true)
    get("me/call-candidates") {
        val q = query("q")?.lowercase().orEmpty()
        db.contacts(me).filter { q in it.username.lowercase() || q in it.displayName.lowercase() }.map { db.peer(it, me) }
    }
}

/** Users [me] follows or chats with. */
internal fun Db.contacts(me: User): List<User> =
    (me.following + chats.values.filter { me.id == it.a || me.id == it.b }.map { it.other(me.id) })
        .distinct().mapNotNull { users[it] }.filter { it.id != me.id }

/** Ends the account: sessions, posts, comments, stories and follows go; the row stays as a tombstone. */
private fun Db.deleteAccount(u: User) {
    sessions.values.filter { it.userId == u.id }.forEach { sessions.remove(it.id) }
    posts.values.removeIf { it.authorId == u.id }
    comments.values.removeIf { it.authorId == u.id }
    stories.values.removeIf { it.authorId == u.id }
    users.values.forEach { it.following.remove(u.id) }
    u.following.clear()
    u.username = "deleted_${u.id}"
    u.displayName = "Deleted account"
    u.email = null
    u.passwordHash = ""
}

internal fun StubServer.socialRoutes() {
    get("users/search") {
        val q = query("q")?.trim()?.removePrefix("@")?.lowercase().orEmpty()
        db.users.values.filter { it.id != me.id && it.passwordHash.isNotEmpty() && (q in it.username.lowercase() || q in it.displayName.lowercase()) }
            .take(queryLong("limit")?.toInt() ?: 20).map { db.userDto(it, me) }
    }
    get("users/contacts") { db.contacts(me).take(queryLong("limit")?.toInt() ?: 300).map { db.userDto(it, me) } }
    get("users/{username}") { db.userDto(db.user(path("username")), me) }
    get("users/{username}/posts") {
        val u = db.user(path("username"))
        db.posts.values.filter { it.authorId == u.id && (it.status == "published" || u.id == me.id) }.reversed().map { db.postDto(it, me) }
    }
    get("users/{username}/mentions") {
        val u = db.user(path("username"))
        val mention = Regex("@${Regex.escape(u.username)}\\b", RegexOption.IGNORE_CASE)
        db.posts.values.filter { it.status == "published" && mention.containsMatchIn(it.text) }.reversed().map { db.postDto(it, me) }
    }
    post("users/{username}/follow") {
        val u = db.user(path("username"))
        if (u.id == me.id) bad("You cannot follow yourself")
        val following = if (me.following.remove(u.id)) false else me.following.add(u.id)
        if (following) db.notify(u.id, "follow", me, "${me.displayName} followed you")
        mapOf("following" to following)
    }
    delete("users/{username}/follow") { me.following.remove(db.user(path("username")).id); mapOf("following" to false) }
    for (list in listOf("followers", "following")) get("users/{username}/$list") {
        val u = db.user(path("username"))
        if (!db.allowed(u, list, me)) return@get mapOf("visible" to false, "items" to emptyList<Any>())
        val ids = if (list == "following") u.following.toList() else db.users.values.filter { u.id in it.following }.map { it.id }
        mapOf("visible" to true, "items" to ids.mapNotNull { db.users[it] }.map { db.peer(it, me) })
    }
    get("resolve/{slug}") {
        val slug = path("slug")
        val u = db.users.values.firstOrNull { it.username.equals(slug, true) }
        val g = db.groups.values.firstOrNull { it.username.equals(slug, true) }
        when {
            u != null -> mapOf("type" to "user", "id" to u.id, "name" to u.displayName, "slug" to u.username.lowercase(), "username" to u.username, "avatar_url" to db.url(db.media[u.avatarMediaId]), "description" to u.bio)
            g != null -> mapOf("type" to if (g.kind == "channel") "channel" else "group", "id" to g.id, "name" to g.title, "slug" to g.username.lowercase(), "username" to g.username, "avatar_url" to db.url(db.media[g.avatarMediaId]), "description" to g.description)
            else -> notFound("Link")
        }
    }
    get("search") {
        val q = query("q")?.trim()?.removePrefix("@")?.lowercase().orEmpty()
        if (q.isEmpty()) return@get mapOf("users" to emptyList<Any>(), "messages" to emptyList<Any>(), "posts" to emptyList<Any>(), "media" to emptyList<Any>())
        val posts = db.posts.values.filter { it.status == "published" && q in it.text.lowercase() }.reversed()
        mapOf(
            "users" to db.users.values.filter { it.passwordHash.isNotEmpty() && (q in it.username.lowercase() || q in it.displayName.lowercase()) }.map { db.peer(it, me) },
            "messages" to db.messages.values.filter { me.id in db.members(it.chatId) && db.visible(it, me.id) && q in it.text.lowercase() }.map { db.messageDto(it, me) },
            "posts" to posts.map { db.postDto(it, me) },
            "media" to posts.filter { it.mediaIds.isNotEmpty() }.map { db.postDto(it, me) },
        )
    }
}
