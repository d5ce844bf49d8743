package com.ralronia.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ralronia.stubserver.StubServer
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecureChatTest {
    private val server = StubServer()
    private val session = SessionStore(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun start() {
        System.setProperty("ralronia.server.url", server.start())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun directChatTextIsReadPlainOnBothSidesWhileTheServerHoldsCiphertext() = runBlocking {
        val api = ApiFactory.create(session)
        val alice = api.register(RegisterRequest(username = "alice", password = "password-a", display_name = "Alice")).body()!!
        val bob = api.register(RegisterRequest(username = "bob", password = "password-b", display_name = "Bob")).body()!!
        // Switches the signed-in account; connected() is what the events socket runs on each connect.
        suspend fun signIn(user: AuthResponse) = session.save(user.access_token, user.refresh_token).also { SecureMessages[session].connected() }

        signIn(bob)
        signIn(alice)
        val chat = api.openDirectChat("bob").body()!!
        val hello = "Привет, Боб"
        assertTrue(api.sendChatMessage(chat.id, ChatMessageSendRequest(text = hello, client_id = UUID.randomUUID().toString())).isSuccessful)

        signIn(bob)
        assertEquals(listOf(hello), api.chatMessages(chat.id).body()!!.map { it.text })
        val reply = "Hi Alice"
        assertTrue(api.sendChatMessage(chat.id, ChatMessageSendRequest(text = reply)).isSuccessful)

        signIn(alice)
        val history = api.chatMessages(chat.id).body()!!
        assertEquals(listOf(hello, reply), history.map { it.text })
        // Bob's device acknowledged Alice's message, and the receipt reached her copy.
        assertNotNull(history.first().delivered_at)

        val held = LynxJson.gson.toJson(server.db.secure) + LynxJson.gson.toJson(server.db.messages.values.map { it.text })
        assertFalse(held.contains(hello) || held.contains(reply))
        assertEquals(2, server.db.secure.accepted.size)
    }
}
