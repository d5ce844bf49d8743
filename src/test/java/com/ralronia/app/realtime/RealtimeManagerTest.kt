/*
 * Drives RealtimeManager against a stub server over real HTTP and WebSockets, with plain OkHttp
 * calls acting for the other user. setUp starts the server, points the server setting at it and
 * initialises the manager. tearDown stops the manager, releases the signed-in account's secure
 * engine and clears the session, so each test starts signed out. logIn writes tokens to the
 * manager's store and to a fresh SessionStore. The tests then start the sockets and poll with
 * await, which drains the main looper so posted work runs, and they read notifications and
 * services through Robolectric shadows.
 */
package com.ralronia.app.realtime

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.NotificationPrefs
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.stubserver.StubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * RealtimeManager against the stub server: the events and calls sockets, notifications and presence.
 * RealtimeManager is process-wide, and Robolectric keeps it for every test of the run, so the tests
 * use the context it holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealtimeManagerTest {
    private val server = StubServer()
    /**
     * This client sends the test's own requests and opens the watching socket, separately from the
     * app's clients.
     */
    private val http = OkHttpClient()
    private val gson = Gson()
    private lateinit var app: Application
    private lateinit var context: Context

    @Before
    fun setUp() {
        System.setProperty("ralronia.server.url", server.start())
        app = ApplicationProvider.getApplicationContext()
        RealtimeManager.init(app)
        // Preferences such as NotificationPrefs are written through this context, so they are the
        // ones the manager reads.
        context = RealtimeManager.appContext
    }

    @After
    fun tearDown() {
        // Logging out, as AppViewModel.logout does: the account's secure engine holds this server's API.
        RealtimeManager.stop()
        // Releasing the engine needs the account id, so it runs before clear() erases the session.
        RealtimeManager.sessionStore.accountId()?.let { runBlocking { SecureMessages.release(it) } }
        RealtimeManager.sessionStore.clear()
        server.stop()
    }

    @Test
    fun messageInAnotherChatPostsNotificationThatOpensTheChat() {
        connectWithPush()
        val bob = register("bob").get("access_token").asString
        // Bob opens the direct chat with alice and posts into it, while alice has no chat open, so
        // a notification is expected.
        val chatId = post("chats/direct/alice", bob).get("id").asLong
        post("chats/$chatId/messages", bob, mapOf("text" to "hello", "client_id" to "c-1"))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        await("message notification") { notifications.allNotifications.isNotEmpty() }
        val message = notifications.allNotifications.single()
        // savedIntent is the Intent inside the PendingIntent, which shows the activity and the
        // chat id extra that a tap opens.
        val tap = shadowOf(message.contentIntent).savedIntent
        assertEquals("com.ralronia.app.MainActivity", tap.component?.className)
        assertEquals(chatId, tap.getLongExtra("lynx.open_chat_id", -1L))
        // A mention in another chat, whose id is the same number, leaves the message's tap as it was.
        LynxNotifications.mention(app, NotificationDto(chatId, "mention", target_chat_id = chatId + 1))
        // The same PendingIntent is read again after the mention, to show its extra was not
        // replaced.
        assertEquals(chatId, shadowOf(message.contentIntent).savedIntent.getLongExtra("lynx.open_chat_id", -1L))
    }

    @Test
    fun messagesSwitchedOffOnTheNotificationsPageRaiseNoNotification() {
        connectWithPush()
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // Private messages are switched off before any message arrives.
        NotificationPrefs.setEnabled(context, NotificationPrefs.PRIVATE, false)
        val bob = register("bob").get("access_token").asString
        val chatId = post("chats/direct/alice", bob).get("id").asLong
        post("chats/$chatId/messages", bob, mapOf("text" to "muted", "client_id" to "c-1"))
        // The follow's notice comes after the message on the same socket, so the message was seen by then.
        post("users/alice/follow", bob)
        await("follow notice") { notifications.activeNotifications.isNotEmpty() }
        // Chat notifications carry the tag chat:<id>, so no notification with this chat's tag
        // means the muted message raised nothing.
        assertTrue(notifications.activeNotifications.none { it.tag == "chat:$chatId" })

        NotificationPrefs.setEnabled(context, NotificationPrefs.PRIVATE, true)
        post("chats/$chatId/messages", bob, mapOf("text" to "heard", "client_id" to "c-2"))
        // After private messages are switched back on, a second message with a new client_id must
        // raise the tagged notification.
        await("message notification") { notifications.activeNotifications.any { it.tag == "chat:$chatId" } }
    }

    @Test
    fun incomingCallRingsUntilClearCall() {
        val alice = logIn("alice")
        // The app is marked as in the background before the sockets start.
        RealtimeManager.setAppForeground(false)
        // What AppViewModel.startRealtime does after login; Robolectric leaves the service to the test.
        RealtimeService.start(app)
        // The service start that the app recorded is popped, and the service is built and created
        // by hand from that intent.
        val realtimeService = Robolectric.buildService(RealtimeService::class.java, shadowOf(app).nextStartedService).create()
        RealtimeManager.start()
        await("calls socket connected") { RealtimeManager.callConnected.value }

        val bob = register("bob").get("access_token").asString
        // A one-line SDP is enough for the stub to start the call; only call_id is used from the
        // reply.
        val callId = post("calls/start", bob, mapOf("to_user_id" to alice, "kind" to "audio", "sdp" to "v=0\r\n")).get("call_id").asLong

        var ring: Intent? = null
        // nextStartedService pops the next recorded start, so a null result is retried until the
        // ringing intent arrives.
        await("ringing service started") { ring = shadowOf(app).nextStartedService; ring != null }
        assertEquals(IncomingCallService::class.java.name, ring!!.component?.className)
        val ringingService = Robolectric.buildService(IncomingCallService::class.java, ring).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The ringing notification is looked up by id 7002; its full-screen intent carries the
        // call id, and its first action carries the answer flag.
        val ringing = notifications.getNotification(7002)
        assertNotNull(ringing)
        assertEquals(callId, shadowOf(ringing.fullScreenIntent).savedIntent.getLongExtra("call_id", -1L))
        assertTrue(shadowOf(ringing.actions[0].actionIntent).savedIntent.getBooleanExtra("lynx.answer_call", false))

        LynxNotifications.clearCall(app, callId)
        // After clearCall, IncomingCallService is stopped, the ringing notification is gone and
        // the call counts as closed.
        assertEquals(IncomingCallService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertNull(notifications.getNotification(7002))
        assertTrue(LynxNotifications.isClosed(app, callId))
        // What the system does with stopped services.
        ringingService.destroy()
        realtimeService.destroy()
    }

    @Test
    fun goingToTheBackgroundSendsPresence() {
        val alice = logIn("alice")
        // This test installs no push package, so the events socket is the only path.
        RealtimeManager.setAppForeground(true)
        RealtimeManager.start()
        await("events socket connected") { RealtimeManager.eventsConnected.value }
        val bob = register("bob").get("access_token").asString
        post("chats/direct/alice", bob)
        val presence = LinkedBlockingQueue<JsonObject>()
        // Bob's own socket collects presence.changed frames, and only those about alice.
        val bobSocket = http.newWebSocket(
            Request.Builder().url(server.baseUrl + "ws/events").header("Authorization", "Bearer $bob").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    val event = gson.fromJson(text, JsonObject::class.java)
                    if (event.get("type").asString == "presence.changed" && event.get("user_id").asLong == alice) presence.add(event)
                }
            },
        )
        // The 300 ms pause lets the socket open and any presence frames sent on connect arrive;
        // clear() then drops them, so only the change made below is polled.
        Thread.sleep(300)
        presence.clear()

        RealtimeManager.setAppForeground(false)
        // Without push the socket stays up, so only the presence frame shows alice as away.
        val away = presence.poll(5, TimeUnit.SECONDS)
        assertNotNull(away)
        assertFalse(away!!.get("online").asBoolean)
        assertTrue(RealtimeManager.eventsConnected.value)
        bobSocket.cancel()
    }

    /** Logs alice in with the events socket up; message notifications come from it only where push is set up. */
    private fun connectWithPush() {
        // An empty package is installed under this name before PushToken.initialize, which is what
        // this helper's comment calls push being set up.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms" }
        })
        PushToken.initialize(context)
        logIn("alice")
        RealtimeManager.setAppForeground(true)
        RealtimeManager.start()
        await("events socket connected") { RealtimeManager.eventsConnected.value }
    }

    private fun logIn(name: String): Long {
        val tokens = register(name)
        val access = tokens.get("access_token").asString
        val refresh = tokens.get("refresh_token").asString
        RealtimeManager.sessionStore.save(access, refresh)
        // The tokens are saved both to the manager's store and to a store on the
        // ApplicationProvider application, which may not be the context the manager holds.
        SessionStore(app).save(access, refresh)
        // Returns the user id, which the call and presence tests compare against.
        return tokens.getAsJsonObject("user").get("id").asLong
    }

    private fun register(name: String) = post("auth/register", null, mapOf("username" to name, "password" to "secret-$name"))

    /**
     * Posts JSON, with a bearer token when one is given. A reply that is not successful fails the
     * test with the path, status and body; otherwise the body is parsed as one JSON object.
     */
    private fun post(path: String, token: String?, body: Map<String, Any?> = emptyMap()): JsonObject {
        val request = Request.Builder().url(server.baseUrl + path)
            .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", "Bearer $it") }
        http.newCall(request.build()).execute().use { response ->
            val text = response.body!!.string()
            if (!response.isSuccessful) fail("$path: ${response.code} $text")
            return gson.fromJson(text, JsonObject::class.java)
        }
    }

    /**
     * Tries up to 400 times, 25 ms apart (about 10 s), and drains the main looper before each
     * check.
     */
    private fun await(what: String, condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("Timed out waiting for $what")
    }
}
