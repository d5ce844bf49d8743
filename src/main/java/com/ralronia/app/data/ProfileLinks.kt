/*
 * Builds share URLs for users, communities and stories, and parses incoming URIs back into
 * usernames, invite codes, community pairs or story IDs. Each parser first rejects URIs with user
 * info or a port other than 80 or 443. It then matches the lowercased scheme, host and segment
 * count against fixed shapes and validates the extracted value. The object holds no state, so
 * calls need no order.
 */
package com.ralronia.app.data

import android.content.Intent
import android.net.Uri

object ProfileLinks {
    private const val SCHEME = "lynx"
    private const val PROFILE_HOST = "profile"
    const val PUBLIC_HOST = "profile.orbitchat.example"

    fun forUsername(username: String): String {
        // Public slugs use the short canonical form; everything else goes through the profile host.
        val clean = sanitize(username) ?: username.trim().removePrefix("@")
        return if (validPublicSlug(clean)) {
            "https://orbitchat.example/${Uri.encode(clean.lowercase())}"
        } else {
            "https://$PUBLIC_HOST/${Uri.encode(clean)}"
        }
    }

    /**
     * A null intent or a missing data URI gives null.
     */
    fun usernameFrom(intent: Intent?): String? {
        return usernameFrom(intent?.data)
    }

    /**
     * Port -1 means no explicit port. Slug shapes are tried first. Each branch returns sanitize of
     * the segment, so the segment's case is kept, and one outside 3 to 64 allowed characters still
     * yields null.
     */
    fun usernameFrom(uri: Uri?): String? {
        if (uri == null) return null
        val scheme = uri.scheme?.lowercase().orEmpty()
        val host = uri.host?.lowercase().orEmpty()
        val segments = uri.pathSegments

        // User information inside a URL is a classic spoofing vector.
        // Ports other than the defaults are rejected as well.
        if (uri.userInfo != null || (uri.port != -1 && uri.port !in setOf(80, 443))) return null

        // Public slug links.
        if (scheme == "lynx" && host == "resolve" && segments.size == 1 && validPublicSlug(segments[0])) return sanitize(segments[0])
        // On the main domain a lone segment counts only as a valid slug, so reserved words such as
        // "settings" are not read as usernames.
        if (scheme == "https" && host in setOf("orbitchat.example", "www.orbitchat.example") && segments.size == 1 && validPublicSlug(segments[0])) return sanitize(segments[0])

        if (scheme == "lynx" && host in setOf(PROFILE_HOST, "u") && segments.size == 1) return sanitize(segments[0])
        if ((scheme == "https" || scheme == "http") && host == PUBLIC_HOST && segments.size == 1) return sanitize(segments[0])
        if ((scheme == "https" || scheme == "http") &&
            (host == "orbitchat.example" || host == "www.orbitchat.example") &&
            segments.size == 2 && segments[0].equals("u", true)) return sanitize(segments[1])
        return null
    }

    /** Extracts an invite code from canonical app/deep links. */
    fun inviteFrom(uri: Uri?): String? {
        if (uri == null) return null
        if (uri.userInfo != null || (uri.port != -1 && uri.port !in setOf(80, 443))) return null
        val scheme = uri.scheme?.lowercase().orEmpty()
        val host = uri.host?.lowercase().orEmpty()
        val segments = uri.pathSegments
        // Whatever segment a shape picks must be 20 to 100 letters, digits, underscores or
        // hyphens, otherwise null.
        val code = when {
            scheme == "https" && host in setOf("orbitchat.example", "www.orbitchat.example") && segments.size == 1 && segments[0].startsWith("+") -> segments[0].drop(1)
            scheme in setOf("https", "http") && host == PUBLIC_HOST && segments.size == 2 && segments[0].equals("join", true) -> segments[1]
            scheme == "lynx" && host == "join" && segments.size == 1 -> segments[0]
            scheme == "lynx" && host == PROFILE_HOST && segments.size == 2 && segments[0].equals("join", true) -> segments[1]
            else -> null
        } ?: return null
        // Invite codes are opaque tokens; only length and characters are checked here.
        return code.takeIf { it.length in 20..100 && it.all { ch -> ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' || ch == '_' || ch == '-' } }
    }

    /**
     * kind is only checked, not placed in the URL; a bad kind or name throws
     * IllegalArgumentException from require.
     */
    fun forCommunity(kind: String, username: String): String {
        require(kind in setOf("group", "channel"))
        require(Regex("[A-Za-z][A-Za-z0-9_]{3,31}").matches(username))
        return "https://orbitchat.example/${Uri.encode(username.lowercase())}"
    }

    /** Returns Pair(kind, username) for canonical group or channel deep links. */
    fun communityFrom(uri: Uri?): Pair<String, String>? {
        if (uri == null) return null
        if (uri.userInfo != null || (uri.port != -1 && uri.port !in setOf(80, 443))) return null
        val segments = uri.pathSegments
        val kind: String
        val value: String
        if (uri.scheme?.lowercase() in setOf("https", "http") && uri.host?.lowercase() == PUBLIC_HOST && segments.size == 2) {
            kind = segments[0].lowercase()
            value = segments[1]
        } else if (uri.scheme?.lowercase() == SCHEME && segments.size == 1) {
            kind = uri.host?.lowercase().orEmpty()
            value = segments[0]
        } else return null
        return if (kind in setOf("group", "channel") && Regex("[A-Za-z][A-Za-z0-9_]{3,31}").matches(value)) kind to value.lowercase() else null
    }

    /** Canonical share URL for one story. */
    fun forStory(storyId: Long): String {
        require(storyId > 0) { "Invalid story ID" }
        return "https://$PUBLIC_HOST/story/$storyId"
    }

    /** Extracts a story identifier from a `lynx://story/{id}` deep link or https URL. */
    fun storyIdFrom(uri: Uri?): Long? {
        if (uri == null) return null
        if (uri.userInfo != null || (uri.port != -1 && uri.port !in setOf(80, 443))) return null
        val scheme = uri.scheme?.lowercase().orEmpty()
        val host = uri.host?.lowercase().orEmpty()
        val segments = uri.pathSegments
        val value = when {
            scheme == SCHEME && host == "story" && segments.size == 1 -> segments[0]
            scheme in setOf("http", "https") && host == PUBLIC_HOST && segments.size == 2 && segments[0].equals("story", true) -> segments[1]
            else -> null
        } ?: return null
        // The digit check refuses signs such as "+5" that toLongOrNull would accept; overflow past
        // Long.MAX_VALUE gives null, 0 is dropped, and "0042" yields 42.
        return value.takeIf { it.all { ch -> ch in '0'..'9' } }?.toLongOrNull()?.takeIf { it > 0 }
    }

    fun validPublicSlug(value: String): Boolean {
        val reserved = setOf(
            "api", "www", "admin", "support", "help", "login", "register", "settings", "about", "privacy", "terms",
            "resolve", "public", "app", "auth", "join", "story", "group", "channel", "users", "download", "downloads",
            "turn", "updates", "update", "patch-notes", "status", "contact", "news", "releases", "docs", "redoc", "openapi",
            "media", "health", "assets", "static", "favicon", "robots", "sitemap", "index", "well-known", "u",
        )
        // Reserved words match case-insensitively, so "Admin" is refused; dots never pass.
        return value.lowercase() !in reserved && Regex("[A-Za-z0-9_]{4,32}").matches(value)
    }

    fun sanitize(value: String?): String? {
        // Trims, then removes one leading @; null input returns null.
        val clean = value?.trim()?.removePrefix("@") ?: return null
        return clean.takeIf { it.length in 3..64 && it.all { ch -> ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' || ch == '_' || ch == '.' } }
    }
}
