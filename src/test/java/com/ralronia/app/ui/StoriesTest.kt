/*
 * Drives the stories UI end to end under Robolectric. Each test creates accounts directly on a
 * stub HTTP server, logs the application's view model in as one of them, and then taps through the
 * feed's stories row, the viewer, the composer and their menus. Results are checked mostly against
 * the server's data rather than only the screen. Because autoAdvance is switched off before
 * content is set, time moves only inside until, which steps frames and drains the main looper
 * between checks. The server and its user counter live in the companion for the whole class, so
 * each test makes new users instead of reusing earlier ones.
 */
package com.ralronia.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.util.Base64
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.AppViewModel
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.ui.components.StoryTextStyle
import com.ralronia.app.ui.components.exportStoryText
import com.ralronia.app.ui.screens.FeedScreen
import com.ralronia.app.ui.screens.StoryComposerDialog
import com.ralronia.stubserver.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Stories between two users: the feed's stories row, the viewer and the composer, driven by the
 * view model that RalroNiaApplication builds, against the stub server.
 */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    /**
     * A plain rule with no activity of its own: the tests set their own content, and all the state
     * they drive lives in the application's view model.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * A getter rather than a stored value, so each access reads appViewModel from the application
     * that Robolectric creates for the current test.
     */
    private val vm get() = ApplicationProvider.getApplicationContext<RalroNiaApplication>().appViewModel

    /** The feed tab as HomeScreen draws it, each story callback going to the view model. */
    @Composable
    private fun Feed(vm: AppViewModel) {
        // collectAsState recomposes the feed whenever the view model's state emits, so server
        // replies reach the screen on the next frame that until advances.
        val state by vm.state.collectAsState()
        // The arguments are positional. The literal flags and empty lambdas fill slots these tests
        // never use, and only the story callbacks and story state go to the view model, so this
        // list must stay in step with FeedScreen's parameter order.
        FeedScreen(
            state.feed, state.stories, state.chats, state.feedScope, false, 0, false, false, false, false,
            {}, {}, {}, {}, {}, {}, {}, {}, {}, { _, _ -> }, { _, _ -> }, {}, {}, {}, {}, { _, _ -> },
            vm::reactStory, vm::createStory, vm::replyToStory, vm::shareStoryToChat, vm::toggleStoryNotifications,
            vm::toggleStoryHidden, vm::reportStory, vm::markStoryViewed, vm::updateStory, vm::deleteStory, vm::archiveStory,
            state.storyViewersByStoryId, state.storyViewersLoadingFor, vm::loadStoryViewers,
        )
    }

    /**
     * Uses the ComposeTestRule extension from StoryUser.kt, so every wait also advances frames and
     * idles the main looper.
     */
    private fun until(what: String, condition: () -> Boolean) = compose.until(what, condition)

    /**
     * fetchSemanticsNodes on an onAll query returns an empty list instead of throwing when nothing
     * matches, which makes it usable as a polled condition; the match is on the whole text, not a
     * substring.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Same as shows, but matching content descriptions, which is how the icon buttons are found.
     */
    private fun showsDescription(text: String) = compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()

    /** Logs the view model in as a fresh user and opens the feed. */
    private fun openFeedAs(user: StoryUser) {
        // The login callback is ignored; completion is detected by polling the view model's state
        // for the user's name instead.
        vm.login(user.name, STORY_PASSWORD) {}
        until("login") { vm.state.value.me?.username == user.name }
        // Stories are requested before the feed is shown, so the stories row can fill without the
        // test tapping anything.
        vm.loadStories()
        // Set before the content appears, so no frame and none of the story timer runs outside
        // until.
        compose.mainClock.autoAdvance = false
        compose.setContent { Feed(vm) }
    }

    /**
     * The stub server's data, which the tests read inside polled conditions to see what actually
     * reached the server.
     */
    private fun db() = server.db

    /** FileProvider keeps the first test's cache root in a static map, but each Robolectric test has its own data dir. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Runs after every test, because the view model belongs to the application rather than to the
     * compose rule.
     */
    @After
    fun logOut() {
        vm.logout()
        // Runs whatever is queued on the main looper, so work posted by logout finishes within
        // this test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun viewerGoesForwardAndBackAndMarksEachStoryViewed() {
        val author = user()
        // post returns the new story's id on the server, which the later checks use as a key into
        // db().stories.
        val first = author.post("Первая")
        val second = author.post("Вторая")
        // The viewer is created after the author's stories exist and follows the author, which is
        // what puts the author's ring in the viewer's stories row.
        val viewer = user().also { it.follow(author) }
        openFeedAs(viewer)
        until("the author's ring") { shows(author.name) }
        compose.onNodeWithText(author.name).performClick()
        until("the first story") { shows("Первая") }
        // Opening a story is enough to record a view: the viewer's id must appear in that story's
        // views without any further tap.
        until("first marked viewed") { viewer.id in db().stories[first]!!.views }
        // The viewer is taken to be the last root on screen, above the feed. A tap at 90% of its
        // width and half its height moves forward.
        compose.onAllNodes(isRoot()).onLast().performTouchInput { click(Offset(width * 0.9f, height / 2f)) }
        until("the second story") { shows("Вторая") }
        until("second marked viewed") { viewer.id in db().stories[second]!!.views }
        // A tap at 10% of the width, on the opposite side, moves back.
        compose.onAllNodes(isRoot()).onLast().performTouchInput { click(Offset(width * 0.1f, height / 2f)) }
        // Both conditions are needed, so the wait does not pass while the second story is still on
        // screen.
        until("back to the first story") { shows("Первая") && !shows("Вторая") }
    }

    @Test
    fun reactionAndReplyReachTheServer() {
        val author = user()
        val story = author.post("Ответь мне")
        val viewer = user().also { it.follow(author) }
        openFeedAs(viewer)
        until("the author's ring") { shows(author.name) }
        compose.onNodeWithText(author.name).performClick()
        until("the story") { shows("Ответь мне") }
        compose.onNodeWithContentDescription("Нравится").performClick()
        // The stored reaction must equal this exact string under the viewer's id; a different
        // reaction or a missing one keeps the wait going.
        until("the reaction") { db().stories[story]!!.reactions[viewer.id] == "\u2764\ufe0f" }
        // onNode throws if more than one node matches, so this relies on the viewer showing
        // exactly one editable field.
        compose.onNode(hasSetTextAction()).performTextInput("Классная история")
        // The test types first and then polls for the send button, so the click waits until the
        // button is actually on screen.
        until("the send button") { showsDescription("Отправить ответ") }
        compose.onNodeWithContentDescription("Отправить ответ").performClick()
        until("the reply in the chat") {
            // The reply counts when the server's accepted secure messages include one sent by the
            // viewer in a conversation that has the author as a member; the message text itself is
            // not compared.
            db().secure.accepted.values.any { it["sender_id"] == viewer.id && author.id in db().members(it["conversation_id"] as Long) }
        }
    }

    // The audience sheet needs a taller screen than the default one to show all of itself.
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun textStoryIsPostedWithItsFontColourAndAudience() {
        val me = user()
        openFeedAs(me)
        // The own tile is present even for a user with no stories yet.
        until("the own tile") { shows("Ваша история") }
        // The add button sits above the tile's label.
        compose.onNodeWithText("Ваша история").performTouchInput { click(Offset(centerX, -30f)) }
        // The composer is recognised by its "Текст" control rather than by a title.
        until("the composer") { showsDescription("Текст") }
        compose.onNodeWithContentDescription("Текст").performClick()
        // The field is found by the text it shows before any input, which is what hasText matches
        // on an empty editable node.
        until("the text field") { compose.onAllNodes(hasSetTextAction() and hasText("Текст")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("Текст")).performTextInput("Привет, мир")
        compose.onNodeWithText("Aa").performClick()
        until("the fonts") { shows("Serif") }
        compose.onNodeWithText("Serif").performClick()
        compose.onNodeWithContentDescription("Цвет текста").performClick()
        until("the colours") { showsDescription("Жёлтый") }
        compose.onNodeWithContentDescription("Жёлтый").performClick()
        compose.onNodeWithText("Готово").performClick()
        // hasAnyAncestor(isDialog()) limits the match to the composer's dialog, so a node with the
        // same text elsewhere on screen is not picked.
        compose.onNode(hasText("Все") and hasAnyAncestor(isDialog())).performClick()
        // The audience labels come from LynxLocale, which answers in English here.
        until("the audience") { compose.onAllNodes(hasText("Followers", substring = true)).fetchSemanticsNodes().any { it.boundsInRoot.bottom < 800f } }
        compose.onNode(hasText("Followers", substring = true)).performClick()
        // At this point more than one "Готово" is on screen, and the last one in the tree is taken
        // to be the audience sheet's, which the next wait confirms by the sheet's title
        // disappearing.
        compose.onAllNodesWithText("Готово").onLast().performClick()
        until("the audience closed") { !shows("Кто увидит историю") }
        compose.onNodeWithText("Опубликовать").performClick()
        until("the story on the server") {
            // A text story is checked as a media story: it must carry a mediaId as well as the
            // followers visibility.
            db().stories.values.any { it.authorId == me.id && it.visibility == "followers" && it.mediaId != null }
        }
        // single throws if the user has more than one story, so this also checks that exactly one
        // story was posted.
        val story = db().stories.values.single { it.authorId == me.id }
        // The media attached to the story must be an image, so the text story reaches the server
        // as a picture.
        assertEquals("image", db().media[story.mediaId]!!.kind)
    }

    @Test
    fun ownerSeesViewersEditsArchivesAndDeletes() {
        val me = user()
        val kept = me.post("Старая подпись")
        val doomed = me.post("Вторая история")
        val friend = user().also { it.follow(me) }
        // The friend follows the owner and views only the kept story, so the owner's view count
        // later reads 1.
        friend.view(kept)
        openFeedAs(me)
        until("the own tile") { shows("Ваша история") }
        // Here the owner already has two stories, and the same spot above the tile's label opens
        // the viewer at the first one.
        compose.onNodeWithText("Ваша история").performTouchInput { click(Offset(centerX, -30f)) }
        until("the first story") { shows("Старая подпись") }
        // Edit the caption.
        compose.onNodeWithContentDescription("Меню истории").performClick()
        until("the menu") { shows("Изменить") }
        compose.onNodeWithText("Изменить").performClick()
        until("the edit dialog") { shows("Изменить историю") }
        // The old caption is cleared by matching the field on its current text; once it is empty,
        // the same field is matched on the text "Подпись" instead.
        compose.onNode(hasSetTextAction() and hasText("Старая подпись")).performTextClearance()
        compose.onNode(hasSetTextAction() and hasText("Подпись")).performTextInput("Новая подпись")
        compose.onNodeWithText("Сохранить").performClick()
        // The server is checked before the screen, so the wait cannot pass on a caption that is
        // shown but was never saved.
        until("the caption on the server") { db().stories[kept]!!.text == "Новая подпись" }
        until("the new caption shown") { shows("Новая подпись") }
        // The viewers.
        compose.onNodeWithText("Views 1").performClick()
        until("the viewer's name") { compose.onAllNodesWithText(friend.name).fetchSemanticsNodes().isNotEmpty() }
        // A viewer's name opens their profile, which closes the viewer.
        compose.onNodeWithText(friend.name).performClick()
        // The viewer counts as closed when its menu button is no longer on screen.
        until("the viewer closed") { !showsDescription("Меню истории") }
        compose.onNodeWithText("Ваша история").performTouchInput { click(Offset(centerX, -30f)) }
        until("the first story again") { shows("Новая подпись") }
        // Archive it: the viewer closes.
        compose.onNodeWithContentDescription("Меню истории").performClick()
        until("the menu") { shows("В архив") }
        compose.onNodeWithText("В архив").performClick()
        // Archiving keeps the story on the server and only sets its archived flag.
        until("archived") { db().stories[kept]!!.archived }
        // Delete the other one.
        until("the stories reloaded") { vm.state.value.stories.none { it.id == kept } && !showsDescription("Меню истории") }
        compose.onNodeWithText("Ваша история").performTouchInput { click(Offset(centerX, -30f)) }
        until("the second story") { shows("Вторая история") }
        compose.onNodeWithContentDescription("Меню истории").performClick()
        until("the menu") { shows("Удалить") }
        compose.onNodeWithText("Удалить").performClick()
        until("the confirmation") { shows("Удалить историю?") }
        // The confirmation repeats the "Удалить" label, and the last such node is the dialog's
        // confirming button.
        compose.onAllNodesWithText("Удалить").onLast().performClick()
        until("deleted") { doomed !in db().stories }
        // The kept story stays archived after the other one is deleted.
        assertTrue(db().stories[kept]!!.archived)
    }

    // stories2: hiding and reporting, a photo story.
    @Test
    fun storyIsReportedAndItsAuthorHidden() {
        val author = user()
        val story = author.post("Спорная история")
        val viewer = user().also { it.follow(author) }
        openFeedAs(viewer)
        until("the author's ring") { shows(author.name) }
        compose.onNodeWithText(author.name).performClick()
        until("the story") { shows("Спорная история") }
        compose.onNodeWithContentDescription("Меню истории").performClick()
        until("the menu") { shows("Пожаловаться") }
        compose.onNodeWithText("Пожаловаться").performClick()
        // The report is stored on the story as the reporting user's id.
        until("the report") { viewer.id in db().stories[story]!!.reports }
        compose.onNodeWithContentDescription("Меню истории").performClick()
        until("the menu") { shows("Скрыть истории автора") }
        compose.onNodeWithText("Скрыть истории автора").performClick()
        // Hiding is stored on the viewer's own server user, as the author's id in storyHidden.
        until("the author hidden") { author.id in db().users[viewer.id]!!.storyHidden }
        // The author was the only one the viewer follows, so after hiding, both the loaded stories
        // and the author's ring are gone.
        until("the ring gone") { vm.state.value.stories.isEmpty() && !shows(author.name) }
    }

    @Test
    fun storyNotificationsFollowTheViewersMenuAndItsLabelOutlivesTheViewer() {
        val author = user()
        val viewer = user().also { it.follow(author) }
        author.post("Первая")
        // A local function, so each call counts the viewer's story notifications on the server as
        // they are at that moment.
        fun storyNotices() = db().notifications.values.count { it.userId == viewer.id && it.type == "story" }
        // Before subscribing, the author's first story produces no story notification for the
        // viewer.
        assertEquals(0, storyNotices())
        openFeedAs(viewer)
        // The labels come from LynxLocale, which answers in English here.
        fun toggleFromTheMenu(label: String, subscribed: Boolean) {
            until("the author's ring") { shows(author.name) }
            compose.onNodeWithText(author.name).performClick()
            until("the viewer") { showsDescription("Меню истории") }
            compose.onNodeWithContentDescription("Меню истории").performClick()
            until("the menu") { shows(label) }
            compose.onNodeWithText(label).performClick()
            // Comparing membership with the expected value lets one helper wait for both
            // subscribing and unsubscribing.
            until("the server's setting") { (author.id in db().users[viewer.id]!!.storySubscribed) == subscribed }
            // The viewer is closed explicitly, so the next call starts from the feed and reopens
            // it fresh.
            compose.onNodeWithContentDescription("Закрыть").performClick()
            until("the viewer closed") { !showsDescription("Меню истории") }
        }
        toggleFromTheMenu("Notify about stories", subscribed = true)
        author.post("Вторая")
        // Checked right after post returns, with no wait, so the count reflects the server's state
        // once the call has come back.
        assertEquals(1, storyNotices())
        // A different label is expected the second time, so the reopened viewer must show the
        // setting saved on the first pass.
        toggleFromTheMenu("Mute story notifications", subscribed = false)
        author.post("Третья")
        // After muting, the third story adds no notification and the count stays at 1.
        assertEquals(1, storyNotices())
    }

    @Test
    fun photoStoryIsPostedFromTheComposer() {
        val me = user()
        // Only the login happens here: the composer is shown on its own, without the feed.
        vm.login(me.name, STORY_PASSWORD) {}
        until("login") { vm.state.value.me?.username == me.name }
        // A 1×1 PNG, handed to the composer as the story camera hands its shot: through the FileProvider.
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT)
        val context = ApplicationProvider.getApplicationContext<RalroNiaApplication>()
        // The URI is built from the package name with the fileprovider suffix, and the file is
        // written into the cache directory. This works in every test only because the @Before
        // method clears FileProvider's cached roots.
        val photo = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(context.cacheDir, "story.png").apply { writeBytes(png) })
        compose.mainClock.autoAdvance = false
        // The photo URI is passed straight to the composer, and dismissal does nothing.
        compose.setContent { StoryComposerDialog({}, vm::createStory, photo) }
        until("the composer") { shows("Опубликовать") }
        compose.onNodeWithText("Опубликовать").performClick()
        until("the story on the server") { db().stories.values.any { it.authorId == me.id && it.mediaId != null } }
        // A photo story's media must also be stored with the image kind.
        assertEquals("image", db().media[db().stories.values.single { it.authorId == me.id }.mediaId]!!.kind)
    }

    /**
     * Native graphics mode makes the bitmap encoding and decoding below work on real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun textOverASidewaysStoredCameraPhotoIsDrawnOnTheUprightPhoto() {
        // A 40×20 JPEG whose EXIF says to turn it a quarter, as a phone stores a portrait shot.
        val context = ApplicationProvider.getApplicationContext<RalroNiaApplication>()
        val file = File(context.cacheDir, "portrait.jpg")
        // The bitmap is 40 pixels wide and 20 tall, compressed to JPEG before any EXIF tag exists.
        file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The orientation tag is written into the file after compression, so the pixels stay
        // landscape and only the metadata asks for the turn.
        ExifInterface(file).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }
        val exported = runBlocking { exportStoryText(context, Uri.fromFile(file), false, StoryTextStyle("Привет")) {} }
        // inJustDecodeBounds makes BitmapFactory read only the dimensions into bounds, without
        // allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(exported)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
        // A quarter turn of 40×20 gives 20×40, so the exported picture must be as wide and as tall
        // as the upright photo.
        assertEquals(20 to 40, bounds.outWidth to bounds.outHeight)
    }

    companion object {
        /**
         * One server for the whole class, so accounts and stories from earlier tests are still
         * there in later ones.
         */
        private val server = StubServer()
        /**
         * Counts users across every test in the class, so names run story1, story2 and so on and
         * are never repeated.
         */
        private var users = 0

        private fun user() = StoryUser(server, "story${++users}")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start returns the server's base address, which is published under this system
            // property before any test runs.
            System.setProperty("ralronia.server.url", server.start())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
