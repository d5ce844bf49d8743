/*
 * Runs two accounts through the app's end-to-end message layer against an in-process stub server.
 * Both accounts share one SessionStore and one API object, and the test switches accounts by
 * saving the other account's tokens. Each switch goes through signIn, because
 * SecureMessages[session].connected() is what the events socket would run, so each account's
 * device state is brought up before its next request. The tests then read the stub's database to
 * show that no plain copy reached the server. After each test both accounts' engines are released
 * before the server stops.
 */
package com.ralronia.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ralronia.stubserver.StubServer
import android.net.Uri
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
    /**
     * There is one store for both accounts, so the API built from it sends whichever tokens were
     * saved last.
     */
    private val session = SessionStore(ApplicationProvider.getApplicationContext<Application>())

    @Before
    fun start() {
        System.setProperty("ralronia.server.url", server.start())
    }

    @After
    fun stop() = runBlocking {
        // As on logout: the engines hold this server's API and store.
        listOf(alice, bob).forEach { SecureMessages.release(it.user!!.id) }
        server.stop()
    }

    /**
     * The API is built on first use, which comes after start() has pointed the server setting at
     * the stub.
     */
    private val api by lazy { ApiFactory.create(session) }
    private lateinit var alice: AuthResponse
    private lateinit var bob: AuthResponse

    /** Switches the signed-in account and runs what the events socket runs on each connect. */
    private suspend fun signIn(user: AuthResponse) {
        session.save(user.access_token, user.refresh_token)
        SecureMessages[session].connected()
    }

    /** Both accounts register a device; Alice opens the direct chat with Bob. */
    private suspend fun directChat(): ChatDto {
        alice = api.register(RegisterRequest(username = "alice", password = "password-a", display_name = "Alice")).body()!!
        bob = api.register(RegisterRequest(username = "bob", password = "password-b", display_name = "Bob")).body()!!
        // Bob's signIn runs before Alice's, so Alice is the signed-in account when the chat is
        // opened.
        signIn(bob)
        signIn(alice)
        return api.openDirectChat("bob").body()!!
    }

    @Test
    fun directChatTextIsReadPlainOnBothSidesWhileTheServerHoldsCiphertext() = runBlocking {
        val chat = directChat()
        // Non-ASCII text checks that the text survives encryption and decryption intact.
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

        // Serialises the stub's secure store and every stored message text into one string, so a
        // plain copy of either message anywhere in them fails the check.
        val held = LynxJson.gson.toJson(server.db.secure) + LynxJson.gson.toJson(server.db.messages.values.map { it.text })
        assertFalse(held.contains(hello) || held.contains(reply))
        assertEquals(2, server.db.secure.accepted.size)
    }

    @Test
    fun mediaIsUploadedEncryptedAndDecryptedOnTheOtherDevice() = runBlocking {
        val chat = directChat()
        // 4096 bytes in a repeating pattern (index times 7, cut to a byte), so the comparison
        // after decryption cannot pass on an all-zero file.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(4096) { (it * 7).toByte() }) }
        // upload returns the media record, and the photo message then refers to its id.
        val media = SecureMessages[session].upload(chat.id, Uri.fromFile(photo), "image", "image/jpeg")
        assertTrue(api.sendChatMessage(chat.id, ChatMessageSendRequest(kind = "photo", media_id = media.id)).isSuccessful)

        // Both accounts share this sandbox: drop Alice's local copy so Bob's device downloads its own.
        session.appContext.noBackupFilesDir.listFiles()!!.filter { it.name.startsWith("secure-media-") }.forEach { it.delete() }
        signIn(bob)
        val message = api.chatMessages(chat.id).body()!!.single()
        // ensureMedia gives a local file URI for the message's media, which is read back and
        // compared byte for byte with the original.
        val local = SecureMessages[session].ensureMedia(message.id)
        assertArrayEquals(photo.readBytes(), File(Uri.parse(local.media_url).path!!).readBytes())
        // The single blob on the server differs from the photo bytes, so the upload was not stored
        // in the clear.
        assertFalse(server.db.secure.blobs.values.single().second.bytes.contentEquals(photo.readBytes()))
    }
}
