/*
 * Drives stories through MainActivity with the Compose clock under manual control, so story timers
 * move only when the until() waits advance frames. Accounts come from StoryUser on the class-wide
 * stub server, named home1, home2 and onward by a counter. Stories, follows, groups and posts are
 * set up on the server before signIn logs the viewer in through the view model and dismisses the
 * call prompt. Each test then checks both what home shows and what the server recorded, such as a
 * share message or a view.
 */
package com.ralronia.app.ui

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.lifecycle.Lifecycle
import java.time.Duration
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.ralronia.app.MainActivity
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.data.ProfileLinks
import com.ralronia.stubserver.StubServer
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Stories where home opens them, through MainActivity: the chats tab's row, the profile's collections, a story link. */
@RunWith(RobolectricTestRunner::class)
class StoriesHomeTest {
    val compose = createAndroidComposeRule<MainActivity>()

    /** Notifications granted first, so MainActivity's permission request opens no other activity. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }).around(compose)

    private val vm get() = ApplicationProvider.getApplicationContext<RalroNiaApplication>().appViewModel

    private fun until(what: String, condition: () -> Boolean) = compose.until(what, condition)

    /**
     * True when any node shows exactly this text.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun showsDescription(text: String) = compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()

    /** Signs the app in as user and waits for home; the story timer then moves only with until's frames. */
    private fun signIn(user: StoryUser) {
        // With autoAdvance off, the Compose clock moves only when advanced on purpose, so an open
        // story does not run out before the test acts on it.
        compose.mainClock.autoAdvance = false
        vm.login(user.name, STORY_PASSWORD) {}
        until("home") { vm.state.value.me?.username == user.name && showsDescription("Чаты") }
        // Home first asks about full-screen calls.
        until("the call prompt") { shows("Не сейчас") }
        compose.onNodeWithText("Не сейчас").performClick()
    }

    @After
    fun logOut() {
        // Idling the main looper lets the logout's posted work finish before the next test.
        vm.logout()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun storyFromTheChatsRowIsSharedToAChatAndItsLinkCopied() {
        // The author posts, the viewer follows the author and creates a group titled "Друзья",
        // which gives the story a chat to be shared to.
        val author = user()
        val story = author.post("Поделись мной")
        val viewer = user().also { it.follow(author) }
        viewer.call("groups", """{"title":"Друзья"}""")
        signIn(viewer)
        compose.onNodeWithContentDescription("Чаты").performClick()
        // "Новая история" is shown and "Ваша история" is not, since the viewer has no story; the
        // author's name marks their story in the row.
        until("the chats tab's stories row") { shows("Новая история") && !shows("Ваша история") && shows(author.name) }
        compose.onNodeWithText(author.name).performClick()
        until("the story") { showsDescription("Меню истории") }
        compose.onNodeWithContentDescription("Поделиться").performClick()
        until("the chats to share to") { shows("Отправить в чат") }
        // "Друзья" can appear more than once; the last match is clicked.
        compose.onAllNodesWithText("Друзья").onLast().performClick()
        // The server must hold a story_share message from the viewer that points at this story.
        until("the story shared") { server.db.messages.values.any { it.storyId == story && it.kind == "story_share" && it.senderId == viewer.id } }
        compose.onNodeWithContentDescription("Меню истории").performClick()
        until("the menu") { shows("Копировать ссылку") }
        compose.onNodeWithText("Копировать ссылку").performClick()
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        // The copied text must equal ProfileLinks.forStory for the story id.
        until("the link copied") { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == ProfileLinks.forStory(story) }
    }

    @Test
    fun aStoryAndAPostMadeWhileTheAppWasAwayShowWhenItComesBack() {
        val author = user()
        val viewer = user().also { it.follow(author) }
        signIn(viewer)
        compose.onNodeWithContentDescription("Чаты").performClick()
        until("the chats tab") { shows("Новая история") }
        // Moving to CREATED stops the activity, as when the app goes to the background.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // Away for a while: longer than the refresh's 15 s spacing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        author.post("Пока тебя не было")
        author.call("posts", """{"text":"Новый пост"}""")
        // Back in front, with the story and post made while it was stopped.
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // The refresh waits half a second on the main looper's clock.
        until("the author's story ring") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shows(author.name) }
        compose.onNodeWithContentDescription("Лента").performClick()
        until("the post in the feed") { shows("Новый пост") }
    }

    @Test
    fun ownerBrowsesTheArchiveAndACollection() {
        val me = user()
        // One story goes into the album "Лето" and another is archived on the server, so the
        // collection and the archive each hold one story.
        me.post("Летний день", album = "Лето")
        val old = me.post("Старая история")
        me.call("stories/$old/archive", "{}")
        signIn(me)
        compose.onNodeWithContentDescription("Профиль").performClick()
        until("the profile") { shows("@${me.name}") }
        // The row (the list's fourth item) sits below the profile's header, under the fold.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("@${me.name}"))).performScrollToIndex(3)
        until("the collections row") { shows("Лето") && shows("Архив") }
        // A collection's cover opens its stories.
        compose.onNodeWithText("Лето").performScrollTo().performClick()
        until("the collection's story") { showsDescription("Меню истории") }
        // Several nodes can be described "Закрыть"; the last one is clicked.
        compose.onAllNodesWithContentDescription("Закрыть").onLast().performClick()
        until("the viewer closed") { !showsDescription("Меню истории") }
        // The albums screen lists the archive and each album.
        compose.onNodeWithText("Альбомы").performScrollTo().performClick()
        // "Архив · 1" and "Лето · 1" each give a list's name and its story count.
        until("the albums screen") { shows("Альбомы историй") && shows("Архив · 1") && shows("Лето · 1") }
        compose.onAllNodesWithText("Старая история").onLast().performClick()
        until("the archived story") { showsDescription("Меню истории") }
    }

    @Test
    fun storyLinkOpensTheStoryAndMarksItViewed() {
        val author = user()
        val story = author.post("По ссылке")
        val viewer = user()
        signIn(viewer)
        // onNewIntent makes the link the activity's intent; the launch intent goes back before the rule closes.
        val launchIntent = compose.activity.intent
        try {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse(ProfileLinks.forStory(story)))
            // callActivityOnNewIntent must run on the main thread, hence runOnUiThread.
            compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, link) }
            until("the linked story") { shows("По ссылке") && showsDescription("Меню истории") }
            // The server's record of the story must list the viewer among its views.
            until("marked viewed") { viewer.id in server.db.stories[story]!!.views }
        } finally {
            compose.runOnUiThread { compose.activity.intent = launchIntent }
        }
    }

    companion object {
        private val server = StubServer()
        /**
         * Not reset between tests, so every name stays unique on the one class-wide server.
         */
        private var users = 0

        private fun user() = StoryUser(server, "home${++users}")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Set before any test launches MainActivity, so the app starts already pointed at this
            // server.
            System.setProperty("ralronia.server.url", server.start())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
