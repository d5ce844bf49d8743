package com.ralronia.app

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.stubserver.StubServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * AppViewModel.startCall as RalroNiaApplication builds the view model, against the stub server
 * and the WebRTC stand-in; the other user is a CallPeer (its own device, WebRtcClient and HTTP).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RalroNiaApplication::class)
class AppViewModelCallTest {
    companion object {
        private val server = StubServer()
        private lateinit var url: String

        @JvmStatic @BeforeClass fun startServer() {
            url = server.start()
            System.setProperty("ralronia.server.url", url)
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val app get() = ApplicationProvider.getApplicationContext<RalroNiaApplication>()
    private val vm get() = app.appViewModel
    private lateinit var peer: CallPeer

    private fun name() = "u" + UUID.randomUUID().toString().take(8)

    /** Registers the app's user and the peer, and starts a voice call to the peer. */
    private fun callPeer() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        awaitMain("registration settings") { vm.state.value.registrationSettings.registration_mode == "open" }
        vm.register("", "", name(), "Caller", "password123") {}
        awaitMain("login") { vm.state.value.loggedIn && vm.state.value.me != null }
        peer = CallPeer(url, app, name())
        vm.startCall(ChatPeerDto(peer.id, peer.username, peer.username), "audio")
        awaitMain("permission step") { vm.state.value.call?.phase == "permission" }
        vm.onCallPermissionsGranted()
    }

    @After
    fun release() {
        peer.webRtc.release()
        vm.logout()
    }

    @Test
    fun startCallReachesTheAcceptedCallAndItsEndIsFiledInTheChat() {
        callPeer()
        peer.answer()
        awaitMain("both ends connected") { peer.poll(); vm.state.value.call?.phase == "connected" && peer.connected }
        val call = vm.state.value.call!!
        assertEquals(peer.callId, call.callId)
        assertTrue(call.verificationEmoji.isNotBlank())

        vm.endCall()
        assertNull(vm.state.value.call)
        awaitMain("the peer told") { peer.poll(); peer.ended.isNotEmpty() }
        assertEquals(listOf("ended"), peer.ended)
        vm.openDirectChat(peer.username)
        awaitMain("the call in the chat") { vm.state.value.chatMessages.any { it.call_id == peer.callId } }
    }

    @Test
    fun declinedCallEndsWithItsMessage() {
        callPeer()
        peer.awaitIncoming()
        peer.finish("decline")
        awaitMain("call ended") { vm.state.value.call == null }
        assertEquals("Звонок отклонён", vm.state.value.message)
    }
}
