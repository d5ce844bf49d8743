/*
 * Stand-in backend for the RalroNia app (the real one cannot be had). One origin serves the REST
 * routes of data/RalroNiaApi.kt and the websockets ws/events and ws/calls at the root path "/",
 * keeping everything in memory. It stores what the app sends and answers from what it stored.
 * Written from the app's callers (see stubs/server/README.md); compiled with the tests.
 *
 * Start it: StubServer().start(port) returns the base URL "http://127.0.0.1:<port>/"; stop() ends it.
 */
package com.ralronia.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.javalin.Javalin
import io.javalin.http.Context
import io.javalin.http.HandlerType
import io.javalin.http.HttpResponseException
import io.javalin.websocket.WsContext
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64

/** A failed request: answered with [status] and `{"detail": detail}`. */
class Fail(val status: Int, val detail: String) : RuntimeException(detail)

internal val gson = GsonBuilder().disableHtmlEscaping().create()
private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
private val random = SecureRandom()

/** Fixed-width UTC time, as the app compares timestamps as text. */
internal fun ts(millis: Long?): String? = millis?.let { stamp.format(Instant.ofEpochMilli(it)) }
internal fun now() = System.currentTimeMillis()
internal fun token(bytes: Int = 24): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))
internal fun hash(password: String, salt: String): String =
    Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray()))
internal fun notFound(what: String): Nothing = throw Fail(404, "$what not found")
internal fun forbidden(what: String = "Not allowed"): Nothing = throw Fail(403, what)
internal fun bad(what: String): Nothing = throw Fail(400, what)
internal val ok = mapOf("ok" to true)

/** One request: its body, parameters and the signed-in user (null on public routes). */
class Call(val ctx: Context, val server: StubServer, private val caller: User?, val session: Session?) {
    val me: User get() = caller ?: throw Fail(401, "Not authenticated")
    val db get() = server.db
    val body: JsonObject by lazy {
        ctx.body().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) as? JsonObject } ?: JsonObject()
    }
    fun path(name: String): String = ctx.pathParam(name)
    fun pathId(name: String): Long = path(name).toLongOrNull() ?: bad("Bad id")
    fun query(name: String): String? = ctx.queryParam(name)?.takeIf { it.isNotEmpty() }
    fun queryLong(name: String): Long? = query(name)?.toLongOrNull()
    fun str(vararg names: String): String? = names.firstNotNullOfOrNull { body.value(it)?.asString }
    fun long(vararg names: String): Long? = names.firstNotNullOfOrNull { body.value(it)?.asLong }
    fun int(vararg names: String): Int? = names.firstNotNullOfOrNull { body.value(it)?.asInt }
    fun bool(name: String): Boolean? = body.value(name)?.asBoolean
    fun longs(name: String): List<Long> = body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }.orEmpty()
    fun obj(name: String): JsonObject? = body.get(name)?.takeIf { it.isJsonObject }?.asJsonObject
    /** The bytes of the multipart part `file`, stored as a media row of [kind]. */
    fun upload(kind: String, albumId: Long? = null): Media {
        val file = ctx.uploadedFile("file") ?: bad("Part 'file' is missing")
        val type = file.contentType()?.takeIf { it.isNotBlank() && it != "application/octet-stream" }
            ?: guessType(file.filename())
        val media = Media(db.nextId(), me.id, mediaKind(kind, type), type, file.content().readBytes(), albumId)
        db.media[media.id] = media
        return media
    }
}

private fun JsonObject.value(name: String): JsonElement? = get(name)?.takeIf { !it.isJsonNull }

private fun guessType(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
    "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; "gif" -> "image/gif"; "webp" -> "image/webp"
    "mp4" -> "video/mp4"; "m4a", "aac" -> "audio/mp4"; "ogg", "opus" -> "audio/ogg"; else -> "application/octet-stream"
}

private fun mediaKind(upload: String, type: String): String = when {
    upload == "voice" -> "voice"
    upload == "video-message" -> "video_message"
    type.startsWith("video/") -> "video"
    type.startsWith("audio/") -> "audio"
    type.startsWith("image/") -> "image"
    else -> "file"
}

/** An open websocket of a user; posts and media it follows get their comment and like events. */
class Socket(val ctx: WsContext, val session: Session) {
    val userId = session.userId
    /** False while the app is in the background (presence.foreground). */
    var foreground = true
    val posts = mutableSetOf<Long>()
    val media = mutableSetOf<Long>()
}

class StubServer {
    val db = Db(this)
    /** "http://127.0.0.1:<port>/" once started; media URLs are built from it. */
    var baseUrl: String = "http://127.0.0.1/"
        private set
    private var app: Javalin? = null
    internal val eventSockets = mutableListOf<Socket>()
    internal val callSockets = mutableListOf<Socket>()

    /** Starts on [host]:[port] (0 picks a free port) and returns the base URL. */
    fun start(port: Int = 0, host: String = "127.0.0.1"): String {
        val javalin = Javalin.create {
            it.showJavalinBanner = false
            it.http.maxRequestSize = 200_000_000L
        }
        app = javalin
        javalin.exception(Exception::class.java) { e, ctx ->
            val status = (e as? Fail)?.status ?: (e as? HttpResponseException)?.status ?: 400
            ctx.status(status).contentType("application/json").result(gson.toJson(mapOf("detail" to (e.message ?: e.javaClass.simpleName))))
        }
        authRoutes(); socialRoutes(); feedRoutes(); storyRoutes(); chatRoutes(); groupRoutes(); callRoutes()
        updateRoutes()
        get("files/{id}", public = true) {
            val media = db.media[pathId("id")] ?: notFound("Media")
            ctx.contentType(media.contentType).result(media.bytes)
            Unit
        }
        socket("/ws/events", eventSockets) { socket, text -> db.clientFrame(socket, gson.fromJson(text, JsonObject::class.java)) }
        socket("/ws/calls", callSockets) { _, _ -> }
        javalin.start(host, port)
        baseUrl = "http://$host:${javalin.port()}/"
        return baseUrl
    }

    fun stop() {
        app?.stop()
        app = null
    }

    /** Publishes an app build: the update entry and the releases list serve it from now on. */
    fun publishRelease(release: Release) = synchronized(db) { db.releases += release }

    /** Ends the life of every access token now, as time would; refresh tokens stay valid. */
    fun expireAccessTokens() = synchronized(db) { db.sessions.values.forEach { it.accessExpires = now() - 1 } }

    internal fun get(path: String, public: Boolean = false, handler: Call.() -> Any?) = route(HandlerType.GET, path, public, handler)
    internal fun post(path: String, public: Boolean = false, handler: Call.() -> Any?) = route(HandlerType.POST, path, public, handler)
    internal fun put(path: String, handler: Call.() -> Any?) = route(HandlerType.PUT, path, false, handler)
    internal fun patch(path: String, handler: Call.() -> Any?) = route(HandlerType.PATCH, path, false, handler)
    internal fun delete(path: String, handler: Call.() -> Any?) = route(HandlerType.DELETE, path, false, handler)

    /** Routes are matched in the order they are added, so literal paths go before `{param}` ones. */
    private fun route(verb: HandlerType, path: String, public: Boolean, handler: Call.() -> Any?) {
        app!!.addHttpHandler(verb, "/$path") { ctx ->
            synchronized(db) {
                val session = db.session(ctx.header("Authorization"))
                if (!public && session == null) throw Fail(401, "Invalid or expired token")
                session?.lastSeen = now()
                when (val result = Call(ctx, this, session?.let { db.users[it.userId] }, session).handler()) {
                    null -> ctx.status(204)
                    Unit -> {}
                    else -> ctx.contentType("application/json").result(gson.toJson(result))
                }
            }
        }
    }

    private fun socket(path: String, list: MutableList<Socket>, onText: (Socket, String) -> Unit) {
        val javalin = app!!
        javalin.wsBeforeUpgrade(path) { ctx ->
            synchronized(db) { if (db.session(ctx.header("Authorization")) == null) throw Fail(401, "Invalid or expired token") }
        }
        javalin.ws(path) { ws ->
            ws.onConnect { ctx ->
                synchronized(db) {
                    val session = db.session(ctx.header("Authorization")) ?: return@synchronized ctx.closeSession()
                    list += Socket(ctx, session)
                    if (list === eventSockets) db.presence(session.userId) else db.ringing(session.userId)
                }
            }
            ws.onMessage { ctx ->
                synchronized(db) { list.firstOrNull { it.ctx.sessionId() == ctx.sessionId() }?.let { onText(it, ctx.message()) } }
            }
            ws.onClose { ctx ->
                synchronized(db) {
                    val gone = list.filter { it.ctx.sessionId() == ctx.sessionId() }
                    list.removeAll(gone)
                    if (list === eventSockets) gone.forEach { db.presence(it.userId) }
                }
            }
        }
    }

    /** Sends [event] to every socket of [userId] on ws/events, or on ws/calls when [call] is set. */
    internal fun emit(userId: Long, event: Map<String, Any?>, call: Boolean = false) {
        val text = gson.toJson(event)
        (if (call) callSockets else eventSockets).filter { it.userId == userId }.forEach { runCatching { it.ctx.send(text) } }
    }

    /** Sends [event] on ws/events to the sockets of [userId] whose session holds secure device [device]. */
    internal fun emitDevice(userId: Long, device: String, event: Map<String, Any?>) {
        val text = gson.toJson(event)
        eventSockets.filter { it.userId == userId && it.session.secureDevice == device }.forEach { runCatching { it.ctx.send(text) } }
    }

    /** Sends [event] to the sockets following post or media [id], and to [alsoUser]. */
    internal fun emitFollowers(post: Boolean, id: Long, alsoUser: Long?, event: Map<String, Any?>) {
        val text = gson.toJson(event)
        eventSockets.filter { (if (post) it.posts else it.media).contains(id) || it.userId == alsoUser }
            .forEach { runCatching { it.ctx.send(text) } }
    }
}

/** Starts the stand-in on 127.0.0.1 at the port given as argument or -Dstub.port (default 8080). */
fun main(args: Array<String>) {
    val server = StubServer()
    println("Stand-in backend at " + server.start((args.firstOrNull() ?: System.getProperty("stub.port") ?: "8080").toInt()))
    Thread.currentThread().join()
}
