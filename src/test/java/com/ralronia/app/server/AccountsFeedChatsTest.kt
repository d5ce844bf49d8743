/*
 * Exercises the stub backend through ApiFactory with accounts from ServerTest, each holding its
 * own session store and API, so two users act side by side. The tests check what a second user or
 * a second store sees after the first acts. They also cover events pushed to another member's
 * EventsSocket, recovery after the server expires access tokens, and the server's error text.
 * Events are awaited with blocking queues and the next helper, which waits up to 10 s for a
 * matching item.
 */
package com.ralronia.app.server

import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.CommentCreateRequest
import com.ralronia.app.data.EventsSocket
import com.ralronia.app.data.LoginRequest
import com.ralronia.app.data.PostCreateRequest
import com.ralronia.app.data.UserEventEnvelope
import com.ralronia.app.data.errorText
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Part 1 of the stand-in backend through the app's ApiFactory: accounts, feed, chats, events. */
class AccountsFeedChatsTest : ServerTest() {
    @Test
    fun registeredUserLogsInOnAnotherDevice() = runBlocking {
        val alice = register("alice", "correct horse")
        // A separate store with no saved tokens acts as a second device for the same account.
        val store = store("alice-phone")
        val api = ApiFactory.createRaw(store)
        val auth = api.login(LoginRequest("alice", "correct horse")).body()!!
        store.save(auth.access_token, auth.refresh_token)
        assertEquals("alice", api.me().body()!!.username)
        assertEquals(alice.user.id, store.accountId())
    }

    @Test
    fun postLikedAndCommentedByAnotherUserShowsForBoth() = runBlocking {
        val alice = register("alice")
        val bob = register("bob")
        val post = alice.api.createPost(PostCreateRequest(text = "First light")).body()!!
        assertTrue(bob.api.toggleLike(post.id).body()!!.liked)
        bob.api.createComment(post.id, CommentCreateRequest("Lovely"))
        val seenByAlice = alice.api.feed().body()!!.single()
        val seenByBob = bob.api.feed().body()!!.single()
        // Like and comment counts must match for both users, while liked_by_me differs per viewer.
        assertEquals(listOf(1, 1, 1, 1), listOf(seenByAlice.likes, seenByAlice.comments, seenByBob.likes, seenByBob.comments))
        assertTrue(seenByBob.liked_by_me && !seenByAlice.liked_by_me)
        assertEquals("Lovely", alice.api.comments(post.id).body()!!.single().text)
    }

    @Test
    fun chatMessageReachesTheOtherMembersEventsSocket() = runBlocking {
        val alice = register("alice")
        val bob = register("bob")
        val events = LinkedBlockingQueue<UserEventEnvelope>()
        val socket = EventsSocket(bob.store)
        // awaitOpen blocks until the connect callback reports true.
        awaitOpen { socket.connect(it, { event -> events.add(event) }, {}) }
        // Online once the server holds the socket, so no event can go out before it.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls bob's online flag every 50 ms; once the 10 s deadline passes, the assert fails the
        // test.
        while (!alice.api.user("bob").body()!!.online) assertTrue(System.currentTimeMillis() < deadline).also { Thread.sleep(50) }
        val chat = alice.api.openDirectChat("bob").body()!!
        alice.api.sendChatMessage(chat.id, ChatMessageSendRequest(text = "Hi Bob", client_id = "c-1"))
        // Other event types on the socket are skipped until a chat.updated event arrives.
        val event = events.next { it.type == "chat.updated" }
        socket.disconnect()
        assertEquals("Hi Bob", event.message!!.text)
        // The event echoes the sender's client_id and shows alice as the chat's peer from bob's
        // side.
        assertEquals(listOf("c-1", "alice"), listOf(event.client_id, event.chat!!.peer!!.username))
    }

    @Test
    fun expiredAccessTokenIsRefreshedByTheAuthenticator() = runBlocking {
        val alice = register("alice")
        val expired = alice.store.accessToken()
        // Once the server expires access tokens, me() succeeds only if the client refreshes and
        // retries, and the stored access token must then differ.
        server.expireAccessTokens()
        assertEquals("alice", alice.api.me().body()!!.username)
        assertNotEquals(expired, alice.store.accessToken())
    }

    @Test
    fun wrongPasswordGetsTheServersDetail() = runBlocking {
        val alice = register("alice")
        val response = alice.api.login(LoginRequest("alice", "not the password"))
        assertEquals(400, response.code())
        assertEquals("Wrong username or password", errorText(response))
    }
}
