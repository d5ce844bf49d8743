/*
 * Exercises the AppViewModel that the Robolectric application builds, against a StubServer that
 * the companion starts once for the whole class and passes to the app through the
 * "ralronia.server.url" system property. Each test drives the view model through its public calls
 * and then polls its state with await, which idles the main looper so that coroutines resumed on
 * the main thread can finish. Accounts get random names, so tests sharing one server never
 * collide. Call tests add a CallPeer as the other user, and releasePeer then logs out so that the
 * next test starts logged out.
 */
package com.ralronia.app

import android.Manifest
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.stubserver.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/** The view model as RalroNiaApplication builds it, against the stub server on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RalroNiaApplication::class)
class AppViewModelTest {
    /**
     * One server serves every test in the class; its url is kept for the direct requests in
     * registerElsewhere and for CallPeer.
     */
    companion object {
        private val server = StubServer()
        private lateinit var url: String

        @JvmStatic @BeforeClass fun startServer() {
            url = server.start()
            System.setProperty("ralronia.server.url", url)
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * A getter, not a stored value: each access reads the appViewModel of the current test's
     * application, so tests copy it into vm once and use that.
     */
    private val model get() = ApplicationProvider.getApplicationContext<RalroNiaApplication>().appViewModel

    /**
     * Checks done about every 10 ms for up to 15 s and fails with the label on timeout.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // idle() runs only the tasks due now and leaves the looper clock where it is, unlike
            // awaitMain's idleFor, so delayed tasks do not fire here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * "u" plus the first 8 characters of a random UUID, so names are 9 characters long and unique
     * on the shared server.
     */
    private fun name() = "u" + UUID.randomUUID().toString().take(8)

    /** Registers through the view model, as the registration screen does. */
    private fun register(vm: AppViewModel, username: String = name()): String {
        // Registration is attempted only once the view model has loaded settings with mode "open".
        await("registration settings") { vm.state.value.registrationSettings.registration_mode == "open" }
        // The callback is empty; success is observed through state instead.
        vm.register("", "", username, "User $username", "password123") {}
        // Both flags are required, so the account itself is loaded and not just the session.
        await("login") { vm.state.value.loggedIn && vm.state.value.me != null }
        return username
    }

    /** Another account, made straight against the server. */
    private fun registerElsewhere(username: String): String {
        val body = """{"username":"$username","password":"password123","display_name":"$username"}"""
        // This bypasses the view model, so the app's own session is untouched; use closes the
        // response.
        OkHttpClient().newCall(Request.Builder().url(url + "auth/register").post(body.toRequestBody("application/json".toMediaType())).build()).execute().use {
            // On failure, the server's response body becomes the error message.
            check(it.isSuccessful) { it.body?.string().orEmpty() }
        }
        return username
    }

    @Test
    fun registerLogsInWithTheAccountLoaded() {
        val username = register(model)
        assertEquals(username, model.state.value.me?.username)
        assertTrue(model.sessionStore.isLoggedIn())
    }

    @Test
    fun feedLoadsAndPagingAddsTheNextPage() {
        val vm = model
        register(vm)
        var created = 0
        // Posts are created one at a time, each awaited through its callback, so "post 0" is the
        // oldest.
        repeat(25) { i ->
            vm.createPost("post $i", emptyList()) { created++ }
            await("post $i") { created == i + 1 }
        }
        vm.loadFeed(force = true)
        // With 25 posts, the first page holds 20, which leaves 5 and so feedHasMore must be true.
        await("first page") { !vm.state.value.refreshing && vm.state.value.feed.size == 20 }
        assertTrue(vm.state.value.feedHasMore)
        vm.loadFeedPage(false)
        // The second page adds the remaining 5, for 25 in all; the feed ends with the oldest post,
        // "post 0".
        await("second page") { vm.state.value.feed.size == 25 }
        assertEquals("post 0", vm.state.value.feed.last().text)
    }

    @Test
    fun sentMessageShowsAtOnceThenWithItsServerId() {
        val vm = model
        // The peer's account must exist before openDirectChat looks it up by username.
        val peer = registerElsewhere(name())
        register(vm)
        vm.openDirectChat(peer)
        await("chat") { vm.state.value.activeChat != null }
        vm.sendChatMessage("hello", null)
        // This is read without waiting: the optimistic copy must already be in state right after
        // sendChatMessage.
        val optimistic = vm.state.value.chatMessages.single { it.text == "hello" }
        assertEquals("sending", optimistic.local_status)
        // The wait ends when a "hello" with a different id appears; the single call below then
        // proves it replaced the optimistic copy rather than being added beside it.
        await("server copy") { vm.state.value.chatMessages.any { it.text == "hello" && it.id != optimistic.id } }
        val sent = vm.state.value.chatMessages.single { it.text == "hello" }
        assertTrue(sent.id > 0)
        // client_id is what links the optimistic copy to the server's copy.
        assertEquals(optimistic.client_id, sent.client_id)
    }

    /**
     * Only callPeer sets this, so releasePeer acts only after call tests.
     */
    private lateinit var peer: CallPeer

    /** Calls leave the realtime singletons busy: the next test starts from a logged-out app. */
    @After
    fun releasePeer() {
        if (::peer.isInitialized) {
            // The peer's WebRtcClient is released before logout.
            peer.webRtc.release()
            model.logout()
        }
    }

    /** Registers, and starts a voice call to a CallPeer (the other user: its own device, WebRtcClient and HTTP). */
    private fun callPeer(vm: AppViewModel) {
        val app = ApplicationProvider.getApplicationContext<RalroNiaApplication>()
        // Even with RECORD_AUDIO granted on the shadow application, the call still stops at phase
        // "permission" until onCallPermissionsGranted is called.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        register(vm)
        // CallPeer registers its own account and secure device while it is constructed.
        peer = CallPeer(url, app, name())
        vm.startCall(ChatPeerDto(peer.id, peer.username, peer.username), "audio")
        // awaitMain advances the looper clock, so the view model's delayed tasks run.
        awaitMain("permission step") { vm.state.value.call?.phase == "permission" }
        vm.onCallPermissionsGranted()
    }

    @Test
    fun startCallReachesTheConnectedCallThroughTheStandInAndItsEndIsFiledInTheChat() {
        val vm = model
        callPeer(vm)
        peer.answer()
        // Each round, poll reads the peer's signals (the answer and ICE); both ends must report
        // connected.
        awaitMain("both ends connected") { peer.poll(); vm.state.value.call?.phase == "connected" && peer.connected }
        val call = vm.state.value.call!!
        assertEquals(peer.callId, call.callId)
        assertTrue(call.verificationEmoji.isNotBlank())

        vm.endCall()
        // endCall clears the call at once, without waiting for the server.
        assertNull(vm.state.value.call)
        awaitMain("the peer told") { peer.poll(); peer.ended.isNotEmpty() }
        // The peer receives exactly one end signal, with reason "ended".
        assertEquals(listOf("ended"), peer.ended)
        vm.openDirectChat(peer.username)
        // The finished call is filed as a chat message carrying its call_id.
        awaitMain("the call in the chat") { vm.state.value.chatMessages.any { it.call_id == peer.callId } }
    }

    @Test
    fun declinedCallEndsWithItsMessage() {
        val vm = model
        callPeer(vm)
        peer.awaitIncoming()
        // The peer waits for the incoming call and then declines it through calls/finish.
        peer.finish("decline")
        awaitMain("call ended") { vm.state.value.call == null }
        assertEquals("Звонок отклонён", vm.state.value.message)
    }

    @Test
    fun logoutClearsTheState() {
        val vm = model
        register(vm)
        vm.logout()
        await("logout") { !vm.state.value.loggedIn }
        assertNull(vm.state.value.me)
        assertFalse(vm.sessionStore.isLoggedIn())
        // Registration settings survive logout with mode "open", so register can run again.
        assertEquals("open", vm.state.value.registrationSettings.registration_mode)
    }
}
