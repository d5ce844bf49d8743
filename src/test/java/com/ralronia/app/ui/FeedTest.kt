/*
 * Drives MainActivity's feed tab with Compose test finders under Robolectric, while accounts,
 * posts, follows and comments are made and checked straight over HTTP against one stub server that
 * the whole class shares. A rule chain grants the notification permission before the activity
 * launches. The class hooks start the server and put its URL in a system property before any test
 * runs, and each test ends by logging out and waiting for the view model to confirm it. Tests act
 * on the UI, then poll either the app's view model state or the server's JSON through
 * Account.call. All waits go through waitFor, which gives up after 15 seconds.
 */
package com.ralronia.app.ui

import android.Manifest
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.click
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.ralronia.app.MainActivity
import com.ralronia.app.RalroNiaApplication
import com.ralronia.stubserver.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The feed tab and the sheets it opens, through MainActivity against the stub server. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    val compose = createAndroidComposeRule<MainActivity>()

    /** Notifications granted first, so MainActivity's permission request opens no other activity. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // As the outer rule, this runs before the compose rule launches the activity.
        override fun before() {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        }
    }).around(compose)

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start() returns the base URL, and it goes into the system property in @BeforeClass,
            // so it is set before any test's activity starts.
            System.setProperty("ralronia.server.url", server.start())
        }

        // Runs once after every test in the class, stopping the file-level server that Account
        // also uses.
        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * A getter, so each read resolves through the current test's activity to the view model held
     * by the application.
     */
    private val viewModel get() = (compose.activity.application as RalroNiaApplication).appViewModel

    @After
    fun logOut() {
        // logout runs on the UI thread, and the wait below returns only once state reports logged
        // out, so the next test begins signed out.
        compose.runOnUiThread { viewModel.logout() }
        waitFor { !viewModel.state.value.loggedIn }
    }

    /**
     * Each poll first lets Compose go idle, then checks the condition; waitUntil throws after
     * 15,000 ms. Conditions may make HTTP calls to the server on every poll.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    /**
     * With substring false the whole text must match, so "Ответ @" would only be found with
     * substring = true.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Exact-text match; it is also true for text that never appeared, so callers first wait for
     * the text to show.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /**
     * Several posts or rows can share a content description, so this taps the first match in tree
     * order.
     */
    private fun click(description: String) = compose.onAllNodesWithContentDescription(description).onFirst().performClick()

    /**
     * Requiring a set-text action picks the input field and not a plain label showing the same
     * words.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /**
     * The last node that supports scroll-to-index is taken to be the feed list.
     */
    private fun feedList(): SemanticsNodeInteraction = compose.onAllNodes(hasScrollToIndexAction()).onLast()

    /** Signs [user] in on the login screen and waits for the feed tab. */
    private fun logIn(user: Account) {
        // The login fields are found by their label texts; both use the shared PASSWORD that
        // create() registers.
        field("Username, email или телефон").performTextInput(user.name)
        field("Пароль").performTextInput(PASSWORD)
        compose.onNodeWithText("Войти").performClick()
        // Exact match on "Лента" marks the feed tab as shown.
        waitForText("Лента")
    }

    /** Opens the menu of the post that shows [text] (the only one on screen) and picks [action]. */
    private fun postMenu(action: String) {
        // Taps the first post-actions button in tree order.
        click("Действия с публикацией")
        waitForText(action)
        // Limiting the match to a popup keeps out feed text with the same words, such as a post or
        // button outside the menu.
        compose.onNode(hasText(action) and hasAnyAncestor(isPopup())).performClick()
    }

    @Test
    fun feedShowsEachScopePagesDownAndRefreshes() {
        // Trace: 25 posts give a first page of 20, "post 25" down to "post 6", so "post 1" appears
        // only after the next page loads.
        val author = Account.create()
        repeat(25) { author.call("POST", "posts", """{"text":"post ${it + 1}"}""") }
        val reader = Account.create()
        logIn(reader)
        waitForText("post 25")
        // The first page holds 20 posts; scrolling to its end loads the rest.
        feedList().performScrollToNode(hasText("post 6"))
        // The scroll below fails if the node is not yet in the list, so the test first waits for
        // the second page to reach the view model.
        waitFor { viewModel.state.value.feed.any { it.text == "post 1" } }
        feedList().performScrollToNode(hasText("post 1"))
        // The reader follows nobody yet, so the following scope shows its empty-state text.
        compose.onNodeWithText("Подписки").performClick()
        waitForText("Ваша лента пока пуста")
        // The follow and the new post go straight to the server; the swipe-down refresh then has
        // to fetch them.
        reader.call("POST", "users/${author.name}/follow")
        author.call("POST", "posts", """{"text":"fresh post"}""")
        feedList().performTouchInput { swipeDown() }
        waitFor { viewModel.state.value.feed.any { it.text == "fresh post" } }
        feedList().performScrollToNode(hasText("fresh post"))
        // The refresh keeps the chosen scope.
        assertEquals("following", viewModel.state.value.feedScope)
    }

    @Test
    fun likeReactionAndBookmarkAreStored() {
        val author = Account.create()
        // The post id comes from the create response, so later checks find this exact post in the
        // author's list.
        val postId = author.call("POST", "posts", """{"text":"likeable"}""").asJsonObject["id"].asLong
        val reader = Account.create()
        logIn(reader)
        waitForText("likeable")
        click("Нравится")
        // ownPost fetches the author's list again on each poll until the like is counted.
        waitFor { ownPost(author, postId)["likes"].asInt == 1 }
        click("Реакция")
        // Waits for the reaction picker to show the emoji before tapping its first match.
        waitForText("🔥")
        compose.onAllNodesWithText("🔥").onFirst().performClick()
        waitFor { ownPost(author, postId)["reactions"].asJsonArray.any { it.asJsonObject["emoji"].asString == "🔥" } }
        // The reaction chips push the action row below the 470 dp window.
        compose.onAllNodesWithContentDescription("Сохранить").onFirst().performScrollTo().performClick()
        // The bookmark is checked from the reader's side, in their saved posts.
        waitFor { reader.call("GET", "me/saved-posts").asJsonArray.any { it.asJsonObject["id"].asLong == postId } }
    }

    @Test
    fun hidingAPostAndUnfollowingItsAuthor() {
        val author = Account.create()
        author.call("POST", "posts", """{"text":"not for me"}""")
        val reader = Account.create()
        // Following before login puts the post in the following scope on first load.
        reader.call("POST", "users/${author.name}/follow")
        logIn(reader)
        compose.onNodeWithText("Подписки").performClick()
        waitForText("not for me")
        postMenu("Не интересно")
        waitFor { gone("not for me") }
        // A new post after the hide gives the feed one post again, whose menu offers the unfollow.
        author.call("POST", "posts", """{"text":"still following"}""")
        feedList().performTouchInput { swipeDown() }
        waitForText("still following")
        postMenu("Отписаться")
        waitFor { gone("still following") }
        // The unfollow is confirmed on the server, not only by the post leaving the screen.
        assertFalse(reader.call("GET", "users/${author.name}").asJsonObject["is_following"].asBoolean)
    }

    @Test
    fun postIsArchivedCreatedWithAPhotoEditedAndDeleted() {
        val me = Account.create()
        val oldId = me.call("POST", "posts", """{"text":"old thoughts"}""").asJsonObject["id"].asLong
        logIn(me)
        waitForText("old thoughts")
        postMenu("В архив")
        waitFor { gone("old thoughts") }
        // Archiving keeps the post on the server and changes its status, while the feed stops
        // showing it.
        assertEquals("archived", ownPost(me, oldId)["status"].asString)

        // "New post" is a content description, so click() finds it and not a text finder.
        click("New post")
        waitForText("Новая публикация")
        // onNode needs exactly one match, so the sheet must hold a single text input here.
        compose.onNode(hasSetTextAction()).performTextInput("my photo post")
        compose.onNodeWithText("Опубликовать").performClick()
        // The new post lands above the first visible one, which the feed list keeps in place.
        waitFor { viewModel.state.value.feed.any { it.text == "my photo post" } }
        feedList().performScrollToNode(hasText("my photo post"))
        // The first entry of the author's list is taken as the new post; its id drives the later
        // checks.
        val post = me.call("GET", "me/posts").asJsonArray.first().asJsonObject

        postMenu("Редактировать")
        waitForText("Редактировать пост")
        compose.onNode(hasSetTextAction()).performTextReplacement("my edited post")
        compose.onNodeWithText("Сохранить").performClick()
        waitForText("my edited post")
        // The edit is read back from the server by the stored post's id.
        assertEquals("my edited post", ownPost(me, post["id"].asLong)["text"].asString)

        postMenu("Удалить публикацию")
        // The post's swipe action behind it says "Удалить" too.
        compose.onNode(hasText("Удалить") and hasAnyAncestor(isDialog())).performClick()
        waitFor { gone("my edited post") }
        // Ids are compared as JsonElement values; none may be left after the delete.
        assertTrue(me.call("GET", "me/posts").asJsonArray.none { it.asJsonObject["id"] == post["id"] })
    }

    @Test
    fun postWithAPhotoFromTheGalleryIsStoredAndItsMediaEdited() {
        // Registers the fake media provider and grants media permissions before the activity asks
        // for them.
        DeviceGallery.install()
        val me = Account.create()
        logIn(me)
        click("New post")
        waitForText("Новая публикация")
        compose.onNode(hasSetTextAction()).performTextInput("sunset")
        compose.onNodeWithText("Фото / видео").performClick()
        pickTheGalleryPhoto()
        // "Изменить фото" appears once the picked photo is attached to the draft.
        waitForText("Изменить фото")
        compose.onNodeWithText("Опубликовать").performClick()
        waitFor { viewModel.state.value.feed.any { it.text == "sunset" } }
        feedList().performScrollToNode(hasText("sunset"))
        // single() fails unless this fresh account has exactly one post.
        val postId = me.call("GET", "me/posts").asJsonArray.single().asJsonObject["id"].asLong
        assertEquals(1, ownPost(me, postId)["media_items"].asJsonArray.size())

        // The edit sheet adds the same device photo again, as a second item.
        postMenu("Редактировать")
        waitForText("Редактировать пост")
        // The label counts attached items against a limit of 10: 1/10 reflects the photo already
        // stored, and 2/10 below confirms the second pick.
        compose.onNodeWithText("Добавить фото/видео (1/10)").performClick()
        pickTheGalleryPhoto()
        waitForText("Добавить фото/видео (2/10)")
        compose.onNodeWithText("Сохранить").performClick()
        // Waits for the sheet to close before reading the server, so the saved edit can be
        // counted.
        waitFor { gone("Редактировать пост") }
        assertEquals(2, ownPost(me, postId)["media_items"].asJsonArray.size())
    }

    /** Picks the device's one photo in the open gallery picker and attaches it. */
    private fun pickTheGalleryPhoto() {
        // The picker loads the gallery rows on its own, so the test waits until the one photo from
        // DeviceGallery's query is listed.
        waitFor { compose.onAllNodesWithContentDescription("Фото в галерее 1").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Фото в галерее 1").performClick()
        // The button text carries the selection count, 1 after picking the single photo.
        compose.onNodeWithText("Attach (1)").performClick()
    }

    @Test
    fun commentsAreWrittenRepliedLikedAndDeleted() {
        val author = Account.create()
        val postId = author.call("POST", "posts", """{"text":"discuss"}""").asJsonObject["id"].asLong
        // A third account writes the first comment; the test then signs in as a fresh fourth
        // account.
        Account.create().call("POST", "posts/$postId/comments", """{"text":"first!"}""")
        logIn(Account.create())
        waitForText("discuss")
        click("Комментарии")
        waitForText("first!")
        // Likes the first comment, the only one present.
        click("Лайк")
        compose.onAllNodesWithText("Ответить").onFirst().performClick()
        // Substring match, since the reply indicator goes on to name the user replied to.
        waitForText("Ответ @", substring = true)
        compose.onNode(hasSetTextAction()).performTextInput("agreed")
        click("Отправить")
        // After sending the reply, a second input makes a top-level comment of the user's own.
        compose.onNode(hasSetTextAction()).performTextInput("my own")
        click("Отправить")
        waitForText("my own")
        // A local helper that fetches the comments again on every call, so each check sees the
        // current server state.
        fun stored() = author.call("GET", "posts/$postId/comments").asJsonArray.map { it.asJsonObject }
        // Three comments are expected: "first!", the reply "agreed" and "my own".
        waitFor { stored().size == 3 }
        val first = stored().first { it["text"].asString == "first!" }
        assertEquals(1, first["likes"].asInt)
        // The reply's parent_id must equal the liked comment's id, both compared as JsonElements.
        assertEquals(first["id"], stored().first { it["text"].asString == "agreed" }["parent_id"])

        click("Действия с комментарием")
        compose.onNodeWithText("Удалить комментарий").performClick()
        // Confirms the deletion in the dialog that follows the menu item.
        compose.onNodeWithText("Удалить").performClick()
        waitFor { gone("my own") }
        assertTrue(stored().none { it["text"].asString == "my own" })
    }

    @Test
    fun notificationsAreReadAndOpenTheirTarget() {
        val me = Account.create()
        val postId = me.call("POST", "posts", """{"text":"my news"}""").asJsonObject["id"].asLong
        Account.create().call("POST", "posts/$postId/comments", """{"text":"great news"}""")
        logIn(me)
        // The one comment from another account gives an unread count of 1 after login.
        waitFor { viewModel.state.value.unreadNotifications == 1 }
        click("Notifications")
        waitForText("commented: great news", substring = true)
        // Opening the list must mark the notification read on the server.
        waitFor { me.call("GET", "notifications").asJsonObject["unread"].asInt == 0 }
        // Hiding the only notification keeps "Показать скрытые", which brings it back.
        compose.onNodeWithText("commented: great news", substring = true).performTouchInput { swipeLeft() }
        // The hide action shows where the row has slid away, at its right end.
        compose.onNodeWithText("Скрыть").performTouchInput { click(Offset(width - 30f, height / 2f)) }
        // Written out instead of gone(), because gone() matches whole text and the row text is
        // only matched as a substring.
        waitFor { compose.onAllNodesWithText("commented: great news", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Показать скрытые").performClick()
        waitForText("commented: great news", substring = true)
        compose.onNodeWithText("commented: great news", substring = true).performClick()
        waitForText("great news")
        // Tapping the notification opens the comments of the post it is about.
        assertEquals(postId, viewModel.state.value.commentsPostId)
    }

    /**
     * first() throws NoSuchElementException when the id is no longer in the author's list.
     */
    private fun ownPost(author: Account, id: Long) =
        author.call("GET", "me/posts").asJsonArray.first { it.asJsonObject["id"].asLong == id }.asJsonObject
}

/** An account made straight on the stub server, as another device would have made it. */
class Account(val name: String, private val token: String) {
    /**
     * A given JSON body is sent as is; GET and DELETE otherwise go without a body, and other
     * methods get "{}", since OkHttp refuses a body on GET and needs one for POST.
     */
    fun call(method: String, path: String, json: String? = null): JsonElement {
        val body = json?.toRequestBody("application/json".toMediaType())
            ?: if (method == "GET" || method == "DELETE") null else "{}".toRequestBody("application/json".toMediaType())
        // Paths are joined to the base URL by plain concatenation, so they are written without a
        // leading slash.
        val request = Request.Builder().url(server.baseUrl + path).header("Authorization", "Bearer $token")
            .method(method, body).build()
        // use() closes the response once the body text is read.
        return http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // Any non-2xx status throws IllegalStateException carrying the method, path and
            // response text.
            check(response.isSuccessful) { "$method $path: $text" }
            JsonParser.parseString(text)
        }
    }

    companion object {
        /**
         * Trace: the third create() yields "feeder3", so names are unique within one test run.
         */
        private var count = 0

        fun create(): Account {
            val name = "feeder${++count}"
            val body = """{"username":"$name","password":"$PASSWORD","display_name":"$name"}"""
            val request = Request.Builder().url(server.baseUrl + "auth/register")
                .post(body.toRequestBody("application/json".toMediaType())).build()
            // The status is not checked; the body must hold an access_token field.
            val token = http.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["access_token"].asString }
            return Account(name, token)
        }
    }
}

/**
 * Shared by create() and logIn, so every account signs in with the same password.
 */
private const val PASSWORD = "password-1"
/**
 * One server instance per test JVM, shared by FeedTest's hooks and Account.
 */
private val server = StubServer()
/**
 * One client for all direct server calls.
 */
private val http = OkHttpClient()
