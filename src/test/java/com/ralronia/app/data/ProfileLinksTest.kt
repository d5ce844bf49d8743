/*
 * Checks how ProfileLinks parses deep links from fixed URIs. usernameFrom takes a VIEW intent
 * built by view, while inviteFrom, storyIdFrom and communityFrom take a parsed Uri. Each test
 * pairs links that must match with links that must not, so a change to the link rules shows up as
 * a lost match or a new one.
 */
package com.ralronia.app.data

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileLinksTest {
    /**
     * Wraps the link in an ACTION_VIEW intent, which is the form usernameFrom reads.
     */
    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    @Test
    fun profileLinksGiveTheUsername() {
        assertEquals("alice", ProfileLinks.usernameFrom(view("lynx://u/alice")))
        assertEquals("alice", ProfileLinks.usernameFrom(view("https://orbitchat.example/u/alice")))
        // On the public host the username comes straight after the host, with no u segment, and a
        // dot inside the name is kept.
        assertEquals("bob.b", ProfileLinks.usernameFrom(view("https://${ProfileLinks.PUBLIC_HOST}/bob.b")))
    }

    @Test
    fun malformedProfileLinksGiveNone() {
        // A one-letter name, an extra path segment, user info before the host and an explicit port
        // each give null rather than a partial match.
        assertNull(ProfileLinks.usernameFrom(view("lynx://u/a")))
        assertNull(ProfileLinks.usernameFrom(view("lynx://u/alice/extra")))
        assertNull(ProfileLinks.usernameFrom(view("https://evil@orbitchat.example/u/alice")))
        assertNull(ProfileLinks.usernameFrom(view("https://orbitchat.example:8443/u/alice")))
        // Reserved words are no usernames.
        assertNull(ProfileLinks.usernameFrom(view("https://orbitchat.example/join")))
    }

    @Test
    fun inviteAndStoryLinksKeepTheirRules() {
        val code = "a".repeat(24)
        // A 24-character code after a plus sign parses as an invite, while a short code under the
        // join path does not.
        assertEquals(code, ProfileLinks.inviteFrom(Uri.parse("https://orbitchat.example/+$code")))
        assertNull(ProfileLinks.inviteFrom(Uri.parse("lynx://join/short")))
        // forStory and storyIdFrom round-trip the id 42, and a number with a plus sign is refused.
        assertEquals(42L, ProfileLinks.storyIdFrom(Uri.parse(ProfileLinks.forStory(42))))
        assertNull(ProfileLinks.storyIdFrom(Uri.parse("lynx://story/+5")))
        // The community name comes back lower-cased and paired with its kind, here group.
        assertEquals("group" to "lynxfans", ProfileLinks.communityFrom(Uri.parse("lynx://group/LynxFans")))
    }
}
