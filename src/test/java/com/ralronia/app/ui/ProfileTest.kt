/*
 * Drives the real MainActivity under Robolectric against an in-process stub server, and checks
 * both the composed screen and the server's in-memory database. The server starts once per class,
 * and its address goes into a system property before the compose rule creates the activity. Each
 * test makes fresh accounts, through start() in the app or seedUser() straight on the server. It
 * acts by clicks, or by view model calls where a gallery picker would hand back a URI. It then
 * polls with await() or waitForText() until the server record and the screen agree. The @After
 * logout keeps the shared application view model from carrying one test's session into the next.
 */
package com.ralronia.app.ui

import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.Manifest
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.MainActivity
import com.ralronia.app.RalroNiaApplication
import com.ralronia.stubserver.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/** The profile tab, other users' profiles, followers, albums and the media viewer, through MainActivity against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * One server serves every test in the class, so accounts from earlier tests stay in its
     * database; random usernames keep the tests apart.
     */
    companion object {
        private val server = StubServer()
        private lateinit var url: String

        /**
         * Runs before the instance rules, so the property is already set when the compose rule
         * launches MainActivity.
         */
        @JvmStatic @BeforeClass fun startServer() {
            url = server.start()
            System.setProperty("ralronia.server.url", url)
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * Not annotated as a rule itself: the chain below wraps it, so that the permission grant comes
     * before the activity launches.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    /** Notifications granted first, so MainActivity's permission request opens no other activity. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }).around(compose)

    /**
     * A getter, so each use fetches the view model from the current application instance.
     */
    private val vm get() = ApplicationProvider.getApplicationContext<RalroNiaApplication>().appViewModel

    /**
     * Signing out after every test makes the next start() wait for the new account's login rather
     * than pass at once on the old one.
     */
    @After fun logOut() = vm.logout()

    /**
     * Polls done() against a 15-second deadline and idles the paused main looper between tries, so
     * posted main-thread work can run and the view model's state can change. Without idle(),
     * nothing queued on the main looper would run while the test thread sleeps. check() throws
     * IllegalStateException naming what once the deadline passes.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Uses the compose rule's own wait, which throws a timeout after 15 seconds. With substring
     * set, a match may sit inside a longer label.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches only an editable field whose text includes the label, not plain text elsewhere.
     * onNode fails if more than one node matches.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /**
     * The first 8 characters of a random UUID are hex digits, giving for example "u3f9a1c2b":
     * short, unique per run and free of characters that need escaping in JSON.
     */
    private fun name() = "u" + UUID.randomUUID().toString().take(8)

    /**
     * Reads the server's live user record. single() throws when no user or more than one user has
     * the name. The record is mutable, so tests both read it and change it in place through this.
     */
    private fun stored(username: String) = server.db.users.values.single { it.username == username }

    /** Another account, made straight against the server. */
    private fun seedUser(username: String = name()): String {
        // The username goes into the raw JSON unescaped, which name() allows. The display name
        // "Name <username>" is the text the followers test later waits for.
        val body = """{"username":"$username","password":"password123","display_name":"Name $username"}"""
        // A synchronous call outside the app. use{} closes the response, and a non-2xx status
        // fails the test with the server's body as the message.
        OkHttpClient().newCall(Request.Builder().url(url + "auth/register").post(body.toRequestBody("application/json".toMediaType())).build()).execute().use {
            check(it.isSuccessful) { it.body?.string().orEmpty() }
        }
        return username
    }

    /** A 1×1 PNG, as the gallery picker would hand it on. */
    private fun photo(): Uri {
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT)
        // A new random file name in the app's cache for every call, so two uploads in one test
        // never share a file.
        val file = File(ApplicationProvider.getApplicationContext<RalroNiaApplication>().cacheDir, "p${UUID.randomUUID()}.png")
        return Uri.fromFile(file.apply { writeBytes(png) })
    }

    /** Registers a new account (as the registration screen does) and opens the profile tab. */
    private fun start(): String {
        val username = name()
        // The registration settings reach the view model state asynchronously. This waits for open
        // mode before registering, so the call does not run on settings that are not there yet.
        await("registration settings") { vm.state.value.registrationSettings.registration_mode == "open" }
        // The first two arguments are empty and the callback does nothing; success is judged by
        // the state wait that follows.
        vm.register("", "", username, "User $username", "password123") {}
        await("login") { vm.state.value.loggedIn && vm.state.value.me != null }
        // The node described "Профиль" exists only once the signed-in screen is composed; clicking
        // earlier would find no node.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Профиль").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Профиль").performClick()
        // The "@username" handle on screen shows the profile is the new account's own.
        waitForText("@$username")
        return username
    }

    /**
     * Each edit waits for the server record first and then for the screen, so a failure shows
     * whether the request or the rendering lagged.
     */
    @Test
    fun editsNameBioStatusAndAvatarWithItsHistory() {
        val me = start()
        compose.onNodeWithText("Редактировать профиль").performClick()
        field("Имя").performTextReplacement("Новое Имя")
        field("О себе").performTextReplacement("Про меня")
        compose.onNodeWithText("Save").performClick()
        await("saved profile") { stored(me).displayName == "Новое Имя" && stored(me).bio == "Про меня" }
        waitForText("Новое Имя")
        compose.onNodeWithText("Установить статус").performClick()
        // Expects the status dialog to hold the only editable field on screen; onNode fails if
        // another text field is still composed.
        compose.onNode(hasSetTextAction()).performTextInput("На связи")
        compose.onNodeWithText("Сохранить").performClick()
        await("status") { stored(me).statusText == "На связи" }
        waitForText("На связи")
        // Two avatars picked in the gallery, one after the other: the preview shows both.
        vm.uploadAvatar(photo())
        // Waiting for the first upload before starting the second keeps their order, and the
        // history count steps from 1 to 2.
        await("first avatar") { stored(me).avatarHistory.size == 1 }
        vm.uploadAvatar(photo())
        // Also waits for the view model's own copy of the account, so the app state holds the
        // two-item history before the preview opens.
        await("second avatar") { stored(me).avatarHistory.size == 2 && vm.state.value.me?.avatar_history?.size == 2 }
        // Several nodes can carry "Аватар" in their description; the first one is clicked.
        compose.onAllNodesWithContentDescription("Аватар", substring = true).onFirst().performClick()
        waitForText("Фото профиля")
        // Matched as a substring, since "1/2" can sit inside a longer label.
        waitForText("1/2", substring = true)
    }

    @Test
    fun followsAndUnfollowsAnotherUser() {
        val other = seedUser()
        val me = start()
        vm.openUserProfile(other)
        waitForText("@$other")
        // The follow button's label depends on the loaded relationship; clicking before the
        // refresh ends could hit a label about to change.
        await("profile loaded") { !vm.state.value.viewedProfileRefreshing }
        compose.onNodeWithText("Подписаться").performClick()
        await("follow") { stored(other).id in stored(me).following }
        waitForText("Вы подписаны")
        // The same button toggles: after following it reads "Вы подписаны", and clicking it
        // unfollows.
        compose.onNodeWithText("Вы подписаны").performClick()
        await("unfollow") { stored(other).id !in stored(me).following }
        waitForText("Подписаться")
    }

    @Test
    fun followersListOpensAProfileAndAHiddenListSaysSo() {
        // The setup gives three accounts: follower follows other and sets its own followers list
        // to "nobody", and me follows follower. Opening other's followers then reaches follower,
        // whose own list is hidden.
        val other = seedUser()
        val follower = seedUser()
        // Changes the server's records directly, with no request, so the app sees them only on its
        // next fetch.
        stored(follower).following.add(stored(other).id)
        stored(follower).privacy["followers"] = "nobody"
        val me = start()
        // Made after start(), because stored(me) needs the account to exist.
        stored(me).following.add(stored(follower).id)
        vm.openUserProfile(other)
        waitForText("@$other")
        compose.onNodeWithText("Подписчики").performClick()
        waitForText("@$follower")
        compose.onNodeWithText("@$follower").performClick()
        // Clicking a name in the list both opens that profile and closes the list; the test waits
        // for both.
        await("follower's profile") { vm.state.value.viewedProfile?.username == follower && !vm.state.value.socialListOpen }
        waitForText("Name $follower")
        compose.onNodeWithText("Подписчики").performClick()
        await("hidden list") { vm.state.value.socialListOpen && !vm.state.value.socialListLoading }
        // The list is open and loaded yet not visible: the hidden case, not an empty one.
        assertFalse(vm.state.value.socialListVisible)
        waitForText("Список пуст или скрыт")
    }

    @Test
    fun albumIsCreatedFilledRenamedAndDeleted() {
        val me = start()
        // The profile's list, not the story collections row in it.
        compose.onNode(hasScrollAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasText("Media"))
        compose.onNodeWithText("Media").performClick()
        compose.onNodeWithText("Create album").performClick()
        field("Название").performTextInput("Отпуск")
        compose.onNodeWithText("Сохранить").performClick()
        // Matching on the owner id keeps out albums left by other tests, since the database
        // outlives each test.
        await("album") { server.db.albums.values.any { it.ownerId == stored(me).id && it.name == "Отпуск" } }
        // Holds the server's live object, so later checks on its name and visibility see updates
        // in place. single() also asserts this account owns exactly one album.
        val album = server.db.albums.values.single { it.ownerId == stored(me).id }
        waitForText("Отпуск")
        compose.onNodeWithText("Отпуск").performClick()
        await("album open") { vm.state.value.activeAlbum != null }
        // A photo picked in the gallery goes into the open album.
        vm.uploadPhoto(photo(), album.id)
        await("photo") { server.db.media.values.any { it.albumId == album.id } }
        // Waits for the "Удалить фото" button, which needs the uploaded photo on screen.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Удалить фото").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Меню альбома").performClick()
        compose.onNodeWithText("Переименовать").performClick()
        field("Название").performTextReplacement("Море")
        // Here "Подписчики" is a visibility option in the rename dialog, picked before saving; the
        // wait below expects "followers".
        compose.onNodeWithText("Подписчики").performClick()
        compose.onNodeWithText("Сохранить").performClick()
        // Read from the object captured earlier, so it passes only if the server changes that
        // record in place rather than replacing it.
        await("renamed") { album.name == "Море" && album.visibility == "followers" }
        waitForText("Море")
        compose.onNodeWithContentDescription("Удалить фото").performClick()
        // Confirms the photo deletion prompt.
        compose.onNodeWithText("OK").performClick()
        await("photo deleted") { server.db.media.values.none { it.albumId == album.id } }
        compose.onNodeWithContentDescription("Меню альбома").performClick()
        compose.onNodeWithText("Удалить альбом").performClick()
        // Confirms the album deletion that the "Удалить альбом" menu item asked for.
        compose.onNodeWithText("Удалить").performClick()
        await("album deleted") { album.id !in server.db.albums }
        // Deleting the open album must also clear the album the app has open.
        await("album closed") { vm.state.value.activeAlbum == null }
    }

    @Test
    fun photoInTheViewerIsLikedAndCommented() {
        val me = start()
        // myAlbums.single() below relies on the fresh account having no other album.
        vm.createAlbum("Фотографии", "everyone")
        await("album") { vm.state.value.myAlbums.isNotEmpty() }
        val album = vm.state.value.myAlbums.single()
        // The album is opened before the upload, and the next wait reads the photo from
        // albumItems.
        vm.openAlbum(album)
        vm.uploadPhoto(photo(), album.id)
        await("photo") { vm.state.value.albumItems.isNotEmpty() }
        val media = server.db.media.values.single { it.ownerId == stored(me).id }
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Фото").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Фото").performClick()
        // An exact match on the like count, three spaces, a bullet, three spaces, then the comment
        // count, so the spacing matters; here 0 and 0.
        waitForText("0   •   0 комментариев")
        compose.onNodeWithContentDescription("Нравится").performScrollTo().performClick()
        await("like") { stored(me).id in media.likes }
        // Likes went from 0 to 1; comments are still 0.
        waitForText("1   •   0 комментариев")
        compose.onNode(hasSetTextAction()).performTextInput("Красиво")
        compose.onNodeWithContentDescription("Отправить").performClick()
        await("comment") { server.db.comments.values.any { it.mediaId == media.id && it.text == "Красиво" } }
        waitForText("1   •   1 комментариев")
        // The final check: performScrollToNode fails unless "Красиво" is a reachable child of the
        // scrollable container that holds the like button.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasContentDescription("Нравится"))).performScrollToNode(hasText("Красиво"))
    }
}
