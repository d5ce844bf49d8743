/*
 * Covers stories, communities, calls and followers privacy against the stub backend, with users
 * registered through ServerTest's helpers. Community chats are addressed by the negated community
 * id. Invite tokens are taken from the invite URL by ProfileLinks.inviteFrom, as the app would
 * take them from a tapped link. Call signals reach the callee on a CallSignalSocket, and the test
 * matches them by type from a blocking queue.
 */
package com.ralronia.app.server

import android.net.Uri
import com.ralronia.app.data.CallAcceptRequest
import com.ralronia.app.data.CallFinishRequest
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.CallSignalSocket
import com.ralronia.app.data.CallStartRequest
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.CommunityCreateRequest
import com.ralronia.app.data.CommunityInviteRequest
import com.ralronia.app.data.ProfileLinks
import com.ralronia.app.data.SocialPrivacySettingsRequest
import com.ralronia.app.data.StoryCreateRequest
import com.ralronia.app.data.errorText
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Part 2 of the stand-in backend through the app's ApiFactory: stories, communities, calls, privacy. */
class StoriesGroupsCallsTest : ServerTest() {
    @Test
    fun storyPostedAndViewedByAFollowerIsMarkedViewed() = runBlocking {
        val alice = register("alice")
        val bob = register("bob")
        // Bob follows alice, so her story appears in his stories feed.
        bob.api.toggleFollow("alice")
        val story = alice.api.createStory(StoryCreateRequest(text = "Sunset")).body()!!
        // The story is picked out of the feed by id and starts out not viewed.
        assertFalse(bob.api.storiesFeed().body()!!.single { it.id == story.id }.viewed_by_me)
        assertTrue(bob.api.viewStory(story.id).body()!!.viewed_by_me)
        assertTrue(bob.api.storiesFeed().body()!!.single().viewed_by_me)
        assertEquals("bob", alice.api.storyViewers(story.id).body()!!.single().username)
    }

    @Test
    fun memberJoinedByInviteLinkPostsAndTheAdminLogShowsTheJoin() = runBlocking {
        val alice = register("alice")
        val bob = register("bob")
        val group = alice.api.createCommunity(CommunityCreateRequest(title = "Night owls")).body()!!
        val invite = alice.api.createCommunityInvite(group.id, CommunityInviteRequest(label = "friends")).body()!!
        // The token is parsed from the returned URL, so the server's link format and ProfileLinks
        // must agree.
        val token = ProfileLinks.inviteFrom(Uri.parse(invite.url))!!
        assertEquals("member", bob.api.joinCommunity(token).body()!!.my_role)
        // The community's chat is addressed by its negated id.
        bob.api.sendChatMessage(-group.id, ChatMessageSendRequest(text = "Hello owls"))
        assertEquals("Hello owls", alice.api.chatMessages(-group.id).body()!!.last().text)
        // The log is searched for the first member_joined entry, since it may hold other actions.
        val join = alice.api.communityAdminLog(group.id).body()!!.items.first { it.action == "member_joined" }
        assertEquals("bob", join.actor.username)
    }

    @Test
    fun revokedInviteLinkNoLongerAdmits() = runBlocking {
        val alice = register("alice")
        val group = alice.api.createCommunity(CommunityCreateRequest(title = "Night owls")).body()!!
        // The invite allows one use and is revoked before any use, so the refusal comes from the
        // revocation and not from the limit.
        val invite = alice.api.createCommunityInvite(group.id, CommunityInviteRequest(usage_limit = 1)).body()!!
        alice.api.revokeCommunityInvite(group.id, invite.id)
        val refused = register("bob").api.joinCommunity(ProfileLinks.inviteFrom(Uri.parse(invite.url))!!)
        // The join fails with 410 and the server's detail text, and the invite stays listed but
        // inactive.
        assertEquals(410, refused.code())
        assertEquals("This invite link is no longer valid", errorText(refused))
        assertFalse(alice.api.communityInvites(group.id).body()!!.single().active)
    }

    @Test
    fun startedCallRingsTheCalleeAndEndsAfterFinish() = runBlocking {
        val alice = register("alice")
        val bob = register("bob")
        val signals = LinkedBlockingQueue<CallSignalEnvelope>()
        val socket = CallSignalSocket(bob.store)
        awaitOpen { socket.connect(it, { signal -> signals.add(signal) }, {}) }
        // The offer must reach bob exactly as sent, including its extra attribute line.
        val offer = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\na=x-lynx-e2ee:e30=\r\n"
        // The call is started over HTTP, and the reply's call_id must match the incoming signal.
        val ringing = alice.api.startCallHttp(CallStartRequest(bob.user.id, "audio", offer)).body()!!
        val incoming = signals.next { it.type == "call.incoming" }
        assertEquals(listOf(ringing.call_id, alice.user.id), listOf(incoming.call_id, incoming.caller!!.id))
        assertEquals(offer, incoming.sdp)
        // Bob accepts before alice finishes, and the call.ended signal then carries the reason
        // ended.
        bob.api.acceptCallHttp(ringing.call_id!!, CallAcceptRequest("v=0\r\n"))
        alice.api.finishCallHttp(ringing.call_id!!, CallFinishRequest())
        assertEquals("ended", signals.next { it.type == "call.ended" }.reason)
        socket.disconnect()
    }

    @Test
    fun privacyChangeHidesFollowersFromOthers() = runBlocking {
        val alice = register("alice")
        val bob = register("bob")
        // Carol follows alice, so bob, a third user, sees her in the list before the privacy
        // change.
        register("carol").api.toggleFollow("alice")
        assertEquals("carol", bob.api.followers("alice").body()!!.items.single().username)
        alice.api.updateFollowersPrivacy(SocialPrivacySettingsRequest("private"))
        val hidden = bob.api.followers("alice").body()!!
        assertFalse(hidden.visible)
        assertTrue(hidden.items.isEmpty())
        // The owner still sees her own followers as visible after making them private.
        assertTrue(alice.api.followers("alice").body()!!.visible)
    }
}
