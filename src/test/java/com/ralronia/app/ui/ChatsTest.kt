/*
 * End-to-end Robolectric tests of the chat screens: each test signs a fresh user in through the
 * application's view model, renders homeContent from that state, and drives it through Compose
 * semantics. One or more Peer objects act as other users' devices on the same stub server. A Peer
 * registers through the API, keeps its tokens in a SessionStore whose shared preferences are
 * prefixed "peer_", and connects its own SecureMessages; writes, uploads and delivery checks all
 * go through that store's decrypted history. Every wait goes through await, which idles the main
 * looper between polls, or awaitClock, which also lets Compose's clock run. Setup points the
 * process-wide RealtimeManager at this test's Application before registering; teardown logs out,
 * stops RealtimeManager, cancels the view model's scope and releases each peer's SecureMessages,
 * in that order.
 */
package com.ralronia.app.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.Canvas
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import com.ralronia.app.data.CallAcceptRequest
import com.ralronia.app.data.CallFinishRequest
import com.ralronia.app.data.CallStartRequest
import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.data.ChatAppearancePrefs
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.NetworkKind
import com.google.gson.JsonParser
import org.robolectric.annotation.GraphicsMode
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.os.Looper
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.performScrollTo
import com.ralronia.app.data.ChatListPrefs
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Size
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.ralronia.app.R
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.components.VoicePlaybackCoordinator
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.util.DataSource
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.CommunityCreateRequest
import com.ralronia.app.data.RegisterRequest
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.stubserver.StubServer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * The chats through HomeScreen as the home route joins it to the app's view model, against the
 * stub server. The other side is a second client in this process with its own session and
 * libsignal device (direct chats are end-to-end encrypted: libsignal's native library is x86_64
 * only).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RalroNiaApplication::class)
class ChatsTest {
    /**
     * createComposeRule supplies its own host activity; signIn sets the content only after login.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * Getters, so every use reads the current test's Application and its view model.
     */
    private val app get() = ApplicationProvider.getApplicationContext<RalroNiaApplication>()
    private val vm get() = app.appViewModel

    /** Another user's device: its own session and secure store, kept apart by a prefix. */
    private inner class Peer(val username: String) {
        /**
         * getApplicationContext returns the wrapper itself, so a store that goes through the
         * application context still gets the renamed preferences; a file named X is opened as
         * "peer_X", apart from the app user's X.
         */
        val session = SessionStore(object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
                super.getSharedPreferences("peer_$name", mode)
        })
        /**
         * Both clients share the peer's session; the tests read server-side state such as devices,
         * stored messages, timers and chat lists through raw.
         */
        val api = ApiFactory.create(session)
        val raw = ApiFactory.createRaw(session)
        val id: Long
        init {
            // Registration blocks the test thread; body()!! throws if the server answers without a
            // body, failing the test at construction.
            val auth = runBlocking { api.register(RegisterRequest(username = username, password = "password-p", display_name = username)).body()!! }
            // Tokens are saved before SecureMessages is looked up on the session.
            session.save(auth.access_token, auth.refresh_token)
            id = auth.user!!.id
            // The peer's secure store is connected during construction, before writes or history
            // use it.
            runBlocking { SecureMessages[session].connected() }
            // Recorded so signOut releases this peer's SecureMessages.
            peers += this
        }
        val secure get() = SecureMessages[session]

        /** The direct chat with the signed-in user, with a first message from this side. */
        fun writes(text: String): Long {
            val me = vm.state.value.me!!
            // Opened by the app user's username; the returned id is the chat both sides share.
            val chatId = runBlocking { api.openDirectChat(me.username).body()!!.id }
            // The message is encrypted for the devices registered now: wait for the app's.
            await("the app's device") { runBlocking { raw.secureDevices(chatId).body().orEmpty() }.any { it.user_id == me.id } }
            // A fresh client_id per send, so two sends of equal text stay separate messages.
            runBlocking { secure.send(chatId, ChatMessageSendRequest(text = text, client_id = UUID.randomUUID().toString())) }
            return chatId
        }

        /** What this device has read of a chat, after fetching what waits for it. */
        fun history(chatId: Long) = runBlocking { secure.connected(); secure.cachedHistory(chatId) }
    }

    /**
     * Polls done until it holds or 15 seconds of wall time pass; each pass runs the main looper's
     * queued work, then sleeps 20 ms so network threads progress. A condition already true returns
     * without idling, and a timeout throws IllegalStateException naming what was awaited.
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Any node counts, the chat list included, and the text may be part of a longer label.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * "u" plus eight characters of a random UUID, fresh per user so tests sharing the server never
     * collide.
     */
    private fun name() = "u" + UUID.randomUUID().toString().take(8)

    private val peers = mutableListOf<Peer>()

    /**
     * Registers a fresh app user, waits for login and the realtime connection, and only then
     * renders the home screen.
     */
    @Before
    fun signIn() {
        // RealtimeManager is process-wide and Robolectric keeps it across tests, each of which has
        // its own Application: point it at this one, as the one Application of a device is.
        RealtimeManager.appContext = app
        // A new SessionStore on this Application replaces whatever an earlier test left.
        RealtimeManager.sessionStore = SessionStore(app)
        await("registration settings") { vm.state.value.registrationSettings.registration_mode == "open" }
        vm.register("", "", name(), "Me", "password123") {}
        // Login alone is not enough: realtimeConnected must also be reported before any test
        // starts.
        await("login") { vm.state.value.loggedIn && vm.state.value.me != null && vm.state.value.realtimeConnected }
        compose.setContent {
            val state by vm.state.collectAsState()
            // The state is collected with collectAsState, so the screen recomposes as the view
            // model's state changes.
            homeContent(vm, state, true, rememberNavController(), remember { SnackbarHostState() })
        }
    }

    /**
     * The order matters: logout first, then the process-wide sockets, then the view model's scope,
     * then the peers' stores.
     */
    @After
    fun signOut() {
        vm.logout()
        // Waits until the state shows signed out before the process-wide pieces are stopped.
        await("logout") { !vm.state.value.loggedIn }
        // Its sockets hold this test's SessionStore: the next test's Application starts new ones.
        RealtimeManager.stop()
        // This test's view model would keep collecting RealtimeManager's process-wide events in the
        // next test, as a signed-out account that no SecureMessages serves.
        vm.viewModelScope.cancel()
        // Each peer's SecureMessages is released by user id once the app side has stopped.
        runBlocking { peers.forEach { SecureMessages.release(it.id) } }
    }

    /** Opens the direct chat with the peer through the view model, as a chat row does. */
    private fun openChatWith(peer: Peer): Long {
        // Goes straight to the view model by username, bypassing the list.
        vm.openDirectChat(peer.username)
        await("chat") { vm.state.value.activeChat != null }
        return vm.state.value.activeChat!!.id
    }

    /** A message in the open chat (the chat list behind it may show the same text). */
    private fun bubble(text: String) =
        compose.onAllNodes(hasText(text) and hasAnyAncestor(hasTestTag("chat_messages"))).onFirst()

    /** Opens a message's menu with a long press and picks an entry. */
    private fun menu(message: String, entry: String) {
        // The long press opens the bubble's menu; the entry is then found by its exact text
        // anywhere on screen.
        bubble(message).performTouchInput { longClick() }
        compose.onNodeWithText(entry).performClick()
    }

    private fun send(text: String) {
        // performTextInput adds to whatever the input already holds before send is tapped.
        compose.onNodeWithTag("chat_input").performTextInput(text)
        compose.onNodeWithTag("chat_send").performClick()
    }

    /**
     * The list shows a direct chat and a group, filters to groups, and finds a user with no chat
     * through search.
     */
    @Test
    fun chatListShowsChatsByFolderAndSearchStartsADirectChat() {
        val peer = Peer(name())
        peer.writes("привет")
        // The community lists the app's user as a member so it lands in that user's chats.
        runBlocking { peer.api.createCommunity(CommunityCreateRequest("Команда", member_ids = listOf(vm.state.value.me!!.id))) }
        // This user never writes, so only search can bring them up.
        val stranger = Peer(name())
        // Reloads the lists so both new chats appear without waiting for events.
        vm.refreshMainSurfaces()
        compose.onNodeWithContentDescription("Чаты").performClick()
        await("both chats") { shown(peer.username) && shown("Команда") }
        compose.onNode(hasText("Группы") or hasText("Groups")).performClick()
        await("groups only") { shown("Команда") && !shown(peer.username) }
        // onNode needs exactly one node that accepts text on this screen: the search field.
        compose.onNode(hasSetTextAction()).performTextInput(stranger.username)
        // Search results show the username with a leading "@".
        await("search result") { shown("@${stranger.username}") }
        compose.onNodeWithText("@${stranger.username}").performClick()
        await("direct chat") { vm.state.value.activeChat?.peer?.username == stranger.username }
    }

    @Test
    fun openChatShowsTheHistoryAndASentTextReachesThePeer() {
        val peer = Peer(name())
        val chatId = peer.writes("привет от собеседника")
        openChatWith(peer)
        await("history") { shown("привет от собеседника") }
        send("ответ")
        // peer.history fetches what waits before reading the cache, so each pass sees newly
        // delivered text.
        await("peer reads the reply") { peer.history(chatId).any { it.text == "ответ" } }
    }

    /**
     * Reply, reaction, edit and delete for everyone are each made in the app and checked in the
     * peer's decrypted history.
     */
    @Test
    fun replyReactEditAndDeleteForEveryoneReachThePeer() {
        val peer = Peer(name())
        val chatId = peer.writes("вопрос")
        openChatWith(peer)
        await("history") { shown("вопрос") }
        menu("вопрос", "Ответить")
        send("ответ")
        // The reply must carry a reply_to_id, not only the text.
        await("reply") { peer.history(chatId).any { it.text == "ответ" && it.reply_to_id != null } }
        // The long press alone, with no menu entry chosen, exposes the reaction choices.
        bubble("вопрос").performTouchInput { longClick() }
        compose.onNodeWithText("👍").performClick()
        // first{} targets the peer's own message; the wait ends once it carries a 👍.
        await("reaction") { peer.history(chatId).first { it.text == "вопрос" }.reactions.any { it.emoji == "👍" } }
        menu("ответ", "Редактировать")
        compose.onNodeWithTag("chat_input").performTextReplacement("исправлено")
        compose.onNodeWithTag("chat_send").performClick()
        await("edit") { peer.history(chatId).any { it.text == "исправлено" } }
        menu("исправлено", "Удалить")
        // The option whose label starts "Также удалить у" is clicked before the confirming
        // "Удалить".
        compose.onNodeWithText("Также удалить у", substring = true).performClick()
        compose.onNodeWithText("Удалить").performClick()
        // Passes once no copy of the edited text remains except one of kind "deleted".
        await("deleted for the peer") { peer.history(chatId).none { it.text == "исправлено" && it.kind != "deleted" } }
    }

    @Test
    fun voiceMessageRecordedWithTheMicrophoneReachesThePeer() {
        // Granted before the hold so recording can start without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val peer = Peer(name())
        val chatId = peer.writes("скажи голосом")
        openChatWith(peer)
        // A hold of the mic records; sliding up locks the recording, so the dock's send ends it.
        compose.onNodeWithTag("chat_voice").performTouchInput {
            // Down, 400 ms of event time held, 300 px up, then lift: the gesture described above.
            down(center)
            advanceEventTime(400)
            moveBy(Offset(0f, -300f))
            up()
        }
        // Robolectric's MediaRecorder writes nothing: the test writes what the microphone would have.
        var clip: File? = null
        // Polls cacheDir for the recording's file by its name prefix and keeps it in clip.
        await("recording") { app.cacheDir.listFiles().orEmpty().firstOrNull { it.name.startsWith("lynx_voice_") }.also { clip = it } != null }
        // 4096 bytes where byte i is i mod 251, so the values run 0..250 and byte 251 is 0 again.
        clip!!.writeBytes(ByteArray(4096) { (it % 251).toByte() })
        // Moves the main looper's clock on two seconds before the send button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.onNodeWithContentDescription("Отправить запись").performClick()
        await("peer gets the voice message") { peer.history(chatId).any { it.kind == "voice" } }
    }

    /**
     * A group message picked with "Выбрать" is forwarded to the direct chat with the same peer.
     */
    @Test
    fun selectedGroupMessageIsForwardedToTheDirectChat() {
        val peer = Peer(name())
        val me = vm.state.value.me!!
        // The peer opens the direct chat without writing in it, so it exists as a forward target.
        val directId = runBlocking { peer.api.openDirectChat(me.username).body()!!.id }
        val group = runBlocking { peer.api.createCommunity(CommunityCreateRequest("Команда", member_ids = listOf(me.id))).body()!! }
        // Group chats are addressed by the negated community id, both here and in the view model's
        // chat list.
        runBlocking { peer.api.sendChatMessage(-group.id, ChatMessageSendRequest(text = "новости", client_id = UUID.randomUUID().toString())) }
        vm.refreshMainSurfaces()
        // Both chats must be in the view model's list before the group is opened.
        await("chats") { vm.state.value.chats.map { it.id }.containsAll(listOf(directId, -group.id)) }
        vm.openChat(vm.state.value.chats.first { it.id == -group.id })
        await("group history") { shown("новости") }
        menu("новости", "Выбрать")
        compose.onNodeWithContentDescription("Переслать").performClick()
        // The name can match more than one node; the last match is clicked.
        compose.onAllNodesWithText(peer.username).onLast().performClick()
        await("forwarded copy") {
            // Read from the server through raw: the copy keeps the text and names a non-blank
            // source in forwarded_from.
            runBlocking { peer.raw.chatMessages(directId).body().orEmpty() }.any { it.text == "новости" && it.forwarded_from.isNotBlank() }
        }
    }

    /**
     * With no refresh, a peer's first message must bring its chat into the private folder under
     * the peer's name.
     */
    @Test
    fun aFirstMessageFromAPeerWhoseChatWasNotListedShowsUnderThePeersName() {
        val peer = Peer(name())
        peer.writes("впервые")
        compose.onNodeWithContentDescription("Чаты").performClick()
        compose.onNode(tr("Личные", "Private")).performClick()
        await("the new chat under the peer's name") { shown("впервые") && shown(peer.username) }
    }

    /**
     * Forwarding the author's encrypted message to the reader's chat must tell the reader it came
     * from the author.
     */
    @Test
    fun anEncryptedMessageForwardedToAnotherDirectChatSaysWhomItIsFrom() {
        val author = Peer(name())
        author.writes("оригинал")
        val reader = Peer(name())
        // The reader opens its chat with the app's user without writing, so the picker has it to
        // offer.
        val readerChat = runBlocking { reader.api.openDirectChat(vm.state.value.me!!.username).body()!!.id }
        vm.refreshMainSurfaces()
        await("chats") { vm.state.value.chats.any { it.id == readerChat } }
        openChatWith(author)
        await("history") { shown("оригинал") }
        menu("оригинал", "Выбрать")
        compose.onNodeWithContentDescription("Переслать").performClick()
        compose.onAllNodesWithText(reader.username).onLast().performClick()
        // The reader's decrypted copy must name the author's username in forwarded_from.
        await("forwarded copy") { reader.history(readerChat).any { it.text == "оригинал" && it.forwarded_from == author.username } }
    }

    // chats2 branch

    /** A label of LynxLocale.tr, which may answer in either language. */
    private fun tr(ru: String, en: String) = hasText(ru) or hasText(en)

    /**
     * Opens the chat's menu by its description and picks an entry by its exact text.
     */
    private fun openChatMenu(entry: String) {
        compose.onNodeWithContentDescription("Меню чата").performClick()
        compose.onNodeWithText(entry).performClick()
    }

    /**
     * A peer's photo, reached through the chat's profile and media view, is shared through a
     * chooser and saved to the gallery.
     */
    @Test
    fun peerMediaFromTheChatInfoIsBrowsedSharedAndSavedToTheGallery() {
        val peer = Peer(name())
        val chatId = peer.writes("смотри фото")
        // 2048 patterned bytes, byte i being i mod 199, written as the photo file.
        val photo = File(app.cacheDir, "peer-photo.jpg").apply { writeBytes(ByteArray(2048) { (it % 199).toByte() }) }
        runBlocking {
            // Uploaded through the peer's secure store, then sent as a photo message pointing at
            // that media id.
            val media = peer.secure.upload(chatId, Uri.fromFile(photo), "photo", "image/jpeg")
            peer.secure.send(chatId, ChatMessageSendRequest(kind = "photo", media_id = media.id, client_id = UUID.randomUUID().toString()))
            // Both accounts share this process's files: drop the decrypted copy, as the app's device would not have it.
            File(Uri.parse(media.url).path!!).delete()
        }
        openChatWith(peer)
        await("the photo") { vm.state.value.chatMessages.any { it.kind == "photo" } }
        openChatMenu("Профиль и медиа")
        compose.onNode(tr("Медиа", "Media")).performClick()
        // onNode needs exactly one clickable node under peer_media, which holds while the chat has
        // one photo.
        compose.onNode(hasClickAction() and hasParent(hasTestTag("peer_media"))).performClick()
        compose.onNodeWithContentDescription("Поделиться").performClick()
        // Takes the next intent the app started; it must be a chooser.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The intent wrapped in the chooser carries the photo's media_url as its text.
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(vm.state.value.chatMessages.first { it.kind == "photo" }.media_url, shared.getStringExtra(Intent.EXTRA_TEXT))
        compose.onNodeWithContentDescription("Сохранить").performClick()
        val resolver = shadowOf(app.contentResolver)
        // The gallery save ends with an update setting IS_PENDING to 0; the wait looks for that
        // update.
        await("saved to the gallery") { resolver.updateStatements.any { it.contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 } }
        // single() demands exactly one insert into the resolver, whose MIME type and relative path
        // are then checked.
        val saved = resolver.insertStatements.single().contentValues
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Pictures/Lynx", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }

    /**
     * A send that fails while the server is down shows as not sent and is retried from the
     * bubble's menu.
     */
    @Test
    fun aSendThatFailedOnTheNetworkIsRetriedFromTheMessageMenu() {
        val peer = Peer(name())
        val chatId = peer.writes("ты тут?")
        openChatWith(peer)
        await("history") { shown("ты тут?") }
        val port = server.baseUrl.substringAfterLast(':').trimEnd('/').toInt()
        server.stop()
        try {
            send("потерялось")
            await("marked failed") { shown("не отправлено") || shown("not sent") }
        } finally {
            // Restarted on the same port in finally, so the app, the peers and later tests keep
            // their URL even if the wait times out.
            server.start(port)
        }
        bubble("потерялось").performTouchInput { longClick() }
        compose.onNode(tr("Повторить", "Retry")).performClick()
        await("peer reads the retried text") { peer.history(chatId).any { it.text == "потерялось" } }
        // Exactly one copy of the text may remain in the view model, with an empty local_status,
        // so no failed duplicate is left.
        await("one sent copy") { vm.state.value.chatMessages.filter { it.text == "потерялось" }.map { it.local_status } == listOf("") }
    }

    /**
     * A message timer chosen at send time and a chat-wide timer both reach the peer, and another
     * chat does not open with this one's timer.
     */
    @Test
    fun aTextWithATimerAndTheChatsDisappearingTimerReachThePeer() {
        val peer = Peer(name())
        val chatId = peer.writes("тайна?")
        openChatWith(peer)
        compose.onNodeWithTag("chat_input").performTextInput("секрет")
        // A long press on send, instead of a tap, opens the timer choices.
        compose.onNodeWithTag("chat_send").performTouchInput { longClick() }
        compose.onNodeWithText("1 час").performClick()
        compose.onNodeWithText("Отправить с таймером").performClick()
        // A set expires_at on the peer's copy shows the timer travelled with the message.
        await("peer gets the text with its timer") { peer.history(chatId).any { it.text == "секрет" && it.expires_at != null } }
        openChatMenu("Профиль и медиа")
        compose.onNode(tr("1 день", "1 day")).performClick()
        // One day is 24 × 3600 = 86 400 seconds.
        await("the chat's timer") { vm.state.value.disappearingSeconds == 86_400 }
        // The server's record for the chat, read by the peer, holds the same value.
        assertEquals(86_400, runBlocking { peer.raw.disappearing(chatId).body()!!.seconds })
        // Another chat opens with no timer while its own is being fetched, not with this one's.
        val owner = StoryUser(server, name())
        // The reply's "id" is negated to get the group's chat id.
        val group = -JsonParser.parseString(owner.call("groups", """{"title":"Без таймера","member_ids":[${peer.id}, ${vm.state.value.me!!.id}]}""")).asJsonObject["id"].asLong
        vm.refreshMainSurfaces()
        await("the group") { vm.state.value.chats.any { it.id == group } }
        vm.openChat(vm.state.value.chats.first { it.id == group })
        // Checked right after openChat with no wait, so it sees the value before the group's own
        // timer comes back.
        assertEquals(0, vm.state.value.disappearingSeconds)
    }

    /**
     * Clearing the history and deleting the chat act only for the app's user; the peer keeps both.
     */
    @Test
    fun clearingTheHistoryAndDeletingTheChatKeepThePeersCopy() {
        val peer = Peer(name())
        val chatId = peer.writes("раз")
        openChatWith(peer)
        await("history") { shown("раз") }
        openChatMenu("Очистить историю")
        compose.onNodeWithText("Очистить").performClick()
        await("history cleared") { vm.state.value.chatMessages.none { it.text == "раз" } }
        // No bubble of the cleared text remains under chat_messages.
        assertTrue(compose.onAllNodes(hasText("раз") and hasAnyAncestor(hasTestTag("chat_messages"))).fetchSemanticsNodes().isEmpty())
        openChatMenu("Удалить чат")
        // Limited to the dialog so the confirm button, not a menu entry of the same text, is
        // clicked.
        compose.onNode(hasText("Удалить") and hasAnyAncestor(isDialog())).performClick()
        await("chat closed") { vm.state.value.activeChat == null }
        // A new raw client on the app's own session lists that user's chats from the server.
        val mine = runBlocking { ApiFactory.createRaw(SessionStore(app)).chats().body()!! }
        assertTrue(mine.none { it.id == chatId })
        assertTrue(runBlocking { peer.raw.chats().body()!! }.any { it.id == chatId })
        assertTrue(peer.history(chatId).any { it.text == "раз" })
    }

    /**
     * A chat is pinned, muted and archived from its row's long-press menu.
     */
    @Test
    fun aChatIsPinnedMutedAndArchivedInTheChatList() {
        val first = Peer(name())
        val firstChat = first.writes("первый")
        val second = Peer(name())
        second.writes("второй")
        vm.refreshMainSurfaces()
        compose.onNodeWithContentDescription("Чаты").performClick()
        await("both chats") { shown(first.username) && shown(second.username) }
        // Long-presses a row by name and picks the entry inside the popup, away from same-named
        // labels elsewhere.
        fun row(peer: Peer, entry: SemanticsMatcher) {
            compose.onNodeWithText(peer.username, substring = true).performTouchInput { longClick() }
            compose.onNode(entry and hasAnyAncestor(isPopup())).performClick()
        }
        row(first, tr("Закрепить", "Pin"))
        await("pinned first") {
            val top = { p: Peer -> compose.onNodeWithText(p.username, substring = true).fetchSemanticsNode().boundsInRoot.top }
            // A pin shows as "📌 " before the name, and the pinned row's top must sit above the
            // other row's.
            shown("📌 ${first.username}") && top(first) < top(second)
        }
        row(first, tr("Без звука", "Mute"))
        // Muting shows " 🔕" after the name and is saved in ChatListPrefs.
        await("muted") { shown("${first.username} 🔕") }
        assertTrue(firstChat in ChatListPrefs(app).muted())
        row(second, tr("В архив", "Archive"))
        await("archived") { !shown(second.username) }
        // The archive entry may lie off screen, so it is scrolled to before the click.
        compose.onNode(tr("Архив", "Archive")).performScrollTo().performClick()
        // The archive holds the second chat only.
        await("in the archive") { shown(second.username) && !shown(first.username) }
    }

    /**
     * Typing and voice-recording events sent on the peer's behalf show in the open chat's header.
     */
    @Test
    fun thePeerTypingAndRecordingShowInTheChatHeader() {
        val peer = Peer(name())
        val chatId = peer.writes("сейчас напишу")
        openChatWith(peer)
        // The peer's access token goes as a Bearer header on a socket to ws/events, opened apart
        // from the peer's own clients.
        val request = Request.Builder().url(server.baseUrl + "ws/events").header("Authorization", "Bearer ${peer.session.accessToken()}").build()
        // The listener ignores everything; the socket is used only to send.
        val socket = OkHttpClient().newWebSocket(request, object : WebSocketListener() {})
        try {
            socket.send("""{"type":"chat.typing","chat_id":$chatId,"active":true}""")
            await("typing") { compose.onAllNodes(tr("печатает", "typing")).fetchSemanticsNodes().isNotEmpty() }
            socket.send("""{"type":"chat.recording_voice","chat_id":$chatId,"active":true}""")
            await("recording") { compose.onAllNodes(tr("записывает голосовое", "recording voice")).fetchSemanticsNodes().isNotEmpty() }
        } finally {
            // Code 1000, a normal closure, in finally so the socket closes even on a timeout.
            socket.close(1000, null)
        }
    }

    @Test
    fun aSearchInTheChatJumpsToTheFoundMessage() {
        val peer = Peer(name())
        val chatId = peer.writes("первое сообщение")
        // Thirty more messages, "ещё 0" to "ещё 29", follow the first one.
        repeat(30) { runBlocking { peer.secure.send(chatId, ChatMessageSendRequest(text = "ещё $it", client_id = UUID.randomUUID().toString())) } }
        openChatWith(peer)
        await("history") { shown("ещё 29") }
        // The first message is not composed under chat_messages before the search.
        assertTrue(compose.onAllNodes(hasText("первое сообщение") and hasAnyAncestor(hasTestTag("chat_messages"))).fetchSemanticsNodes().isEmpty())
        openChatMenu("Поиск")
        // The search field is the one node that accepts text and carries the in-chat search label.
        compose.onNode(hasSetTextAction() and tr("Поиск в чате", "Search in chat")).performTextInput("первое")
        // The result is clicked in the search results, outside chat_messages.
        compose.onNode(hasText("первое сообщение") and hasClickAction() and !hasAnyAncestor(hasTestTag("chat_messages"))).performClick()
        await("jumped to the message") {
            compose.onAllNodes(hasText("первое сообщение") and hasAnyAncestor(hasTestTag("chat_messages"))).fetchSemanticsNodes().isNotEmpty()
        }
        // Composed is not enough: the bubble must be on screen after the jump.
        bubble("первое сообщение").assertIsDisplayed()
    }

    // roundvideo branch

    /** Like await, moving the main looper's and Compose's clocks on, as the app's delay()s need. */
    private fun awaitClock(what: String, done: () -> Boolean) {
        // A 20-second wall-clock limit; each pass advances the main looper by 100 ms instead of
        // sleeping, then lets Compose settle.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The recorder's coroutines wait on Compose's clock, which moves as the test idles.
            compose.waitForIdle()
        }
    }

    /**
     * Robolectric's shadow camera as the device's front lens: CameraX needs its facing, level,
     * stream sizes and timestamp source, and the recorder a video encoder in the codec list.
     */
    private fun installFrontCamera() {
        // Camera permission is granted before the recorder asks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
            set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
            // Four sizes from 1280×720 down to 176×144, each for PRIVATE and YUV_420_888: eight
            // entries in the map.
            val sizes = StreamConfigurationMapBuilder.newBuilder()
            for (format in listOf(ImageFormat.PRIVATE, ImageFormat.YUV_420_888)) {
                listOf(Size(1280, 720), Size(640, 480), Size(320, 240), Size(176, 144)).forEach { sizes.addOutputSize(format, it) }
            }
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        }
        // Registered as id "1", the only camera added in this test.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("1", characteristics)
        // AVC High profile at level 5.2, advertised by the encoder below.
        val level = MediaCodecInfo.CodecProfileLevel().apply {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel52
        }
        // A 1920×1080 AVC encoder taking surface input, so the recorder finds an encoder in
        // ShadowMediaCodecList.
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)).setIsEncoder(true)
            .setProfileLevels(arrayOf(level)).setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true).setCapabilities(capabilities).build())
    }

    /**
     * A round video recorded from the composer reaches the peer as a video message.
     */
    @Test
    fun roundVideoRecordedWithTheCameraReachesThePeer() {
        installFrontCamera()
        val peer = Peer(name())
        val chatId = peer.writes("запиши кружок")
        openChatWith(peer)
        // A tap on the mic switches the composer to round videos; a hold records one, sliding up locks it.
        compose.onNodeWithTag("chat_voice").performClick()
        // Hold, slide and lift as with the voice recording, now on the 🎥 control.
        compose.onNodeWithText("🎥").performTouchInput {
            down(center)
            advanceEventTime(400)
            moveBy(Offset(0f, -300f))
            up()
        }
        // An enabled send button means the recording has locked.
        awaitClock("locked recording") { compose.onAllNodes(hasContentDescription("Отправить") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // The shadow camera gives no frames: the test writes what the camera would have.
        val clip = app.cacheDir.listFiles().orEmpty().single { it.name.startsWith("lynx_round_") }
        // 8192 bytes where byte i is i mod 251, written into the one round-video file that
        // single() found.
        clip.writeBytes(ByteArray(8192) { (it % 251).toByte() })
        compose.onNodeWithContentDescription("Отправить").performClick()
        // awaitClock, since the hand-off waits on the app's delays; a video message in the view
        // model means the clip was passed on.
        awaitClock("the recorder hands the clip on") { vm.state.value.chatMessages.any { it.kind == "video" } }
        await("peer gets the round video") { peer.history(chatId).any { it.kind == "video" } }
    }

    /**
     * A received voice message plays, changes speed, pauses, and asks for a transcription.
     */
    @Test
    fun receivedVoiceMessagePlaysAtAnotherSpeedAndAsksForItsTranscription() {
        val peer = Peer(name())
        val chatId = peer.writes("послушай")
        val clip = File(app.cacheDir, "peer-voice.m4a").apply { writeBytes(ByteArray(4096) { (it % 251).toByte() }) }
        runBlocking {
            val media = peer.secure.upload(chatId, Uri.fromFile(clip), "voice", "audio/mp4")
            // duration_ms 3000 matches the 3000 ms given to the shadow player below.
            peer.secure.send(chatId, ChatMessageSendRequest(kind = "voice", media_id = media.id, duration_ms = 3000, client_id = UUID.randomUUID().toString()))
        }
        openChatWith(peer)
        await("voice message") { vm.state.value.chatMessages.any { it.kind == "voice" && it.media_url.isNotBlank() } }
        // Robolectric's media player stands in for the device's: it plays what it is told the clip holds.
        val voice = vm.state.value.chatMessages.first { it.kind == "voice" }
        // MediaInfo with a 3000 ms duration and no preparation delay, keyed by the message's
        // media_url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.media_url), ShadowMediaPlayer.MediaInfo(3000, 0))
        // The app's own tr picks the label, so the matcher fits whichever language it answers in.
        val transcribe = LynxLocale.tr("Расшифровать", "Transcribe")
        // The play button is the Button role under chat_messages that is not the transcribe
        // button; onNode needs exactly one.
        val play = hasAnyAncestor(hasTestTag("chat_messages")) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            !hasText(transcribe)
        compose.onNode(play).performClick()
        awaitClock("playing") { VoicePlaybackCoordinator.state.value.playing }
        // One tap on "1×" must set the coordinator's speed to 1.5 and show "1.5×".
        compose.onNodeWithText("1×").performClick()
        await("speed") { VoicePlaybackCoordinator.state.value.speed == 1.5f && shown("1.5×") }
        compose.onNode(play).performClick()
        await("paused") { !VoicePlaybackCoordinator.state.value.playing }
        compose.onNodeWithText(transcribe).performClick()
        // Against the stub server the transcription answer is the failure string.
        await("transcription answer") { shown(app.getString(R.string.voice_transcription_failed)) }
    }

    // gallery branch
    @Test
    fun aPhotoWithACaptionPickedInTheGalleryReachesThePeer() {
        // Installed before the chat opens; the attachment sheet's tiles are then awaited.
        DeviceGallery.install()
        val peer = Peer(name())
        val chatId = peer.writes("пришли фото")
        openChatWith(peer)
        compose.onNodeWithText("📎").performClick()
        val tile = androidx.compose.ui.test.hasContentDescription("Фото в галерее 1")
        await("the gallery") { compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(tile).performClick()
        // "Attach (1)" counts the one selected tile.
        compose.onNodeWithText("Attach (1)").performClick()
        // ChatAttachmentReview: the caption, then send.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("закат")
        // The send button is matched inside the dialog, apart from any other "Отправить".
        compose.onNode(hasText("Отправить") and hasAnyAncestor(isDialog())).performClick()
        // Both kind and caption are checked on the peer's copy.
        await("peer gets the photo with its caption") { peer.history(chatId).any { it.kind == "photo" && it.text == "закат" } }
    }

    /**
     * An ended call leaves a line in the chat and a preview in the list without its duration.
     */
    @Test
    fun anEndedCallLeavesItsLineInTheChatAndThePreviewWithoutItsDuration() {
        val peer = Peer(name())
        peer.writes("позвони")
        openChatWith(peer)
        // The call's own routes, as the two devices' call screens use them.
        val mine = ApiFactory.create(SessionStore(app))
        // The app's user starts the call over HTTP with "offer"; call_id!! needs the server to
        // return an id.
        val callId = runBlocking { mine.startCallHttp(CallStartRequest(peer.id, "audio", "offer")).body()!!.call_id!! }
        runBlocking { peer.api.acceptCallHttp(callId, CallAcceptRequest("answer")) }
        // 2.1 s of wall time, so the call has lasted over two seconds when the peer finishes it.
        Thread.sleep(2_100)
        runBlocking { peer.api.finishCallHttp(callId, CallFinishRequest()) }
        // In the chat the line reads "Исходящий звонок · " followed by more text.
        await("the call's line") { compose.onAllNodes(hasText("Исходящий звонок · ", substring = true) and hasAnyAncestor(hasTestTag("chat_messages"))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("←").performClick()
        compose.onNodeWithContentDescription("Чаты").performClick()
        // In the list the match is exact, so the preview must read "Исходящий звонок" with nothing
        // after it.
        await("the list's preview") { compose.onAllNodesWithText("Исходящий звонок").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * With three members typing in a group, the header and then the list row name two of them and
     * count the rest.
     */
    @Test
    fun threeMembersTypingInAGroupShowTwoNamesAndTheRest() {
        val me = vm.state.value.me!!
        // Three users made through StoryUser on the same server.
        val members = List(3) { StoryUser(server, name()) }
        // members[0] creates the group with the app's user and the other two; the reply's id,
        // negated, is the chat id.
        val reply = members[0].call("groups", """{"title":"Трое","member_ids":[${me.id},${members[1].id},${members[2].id}]}""")
        val chatId = -JsonParser.parseString(reply).asJsonObject["id"].asLong
        vm.refreshMainSurfaces()
        await("the group") { vm.state.value.chats.any { it.id == chatId } }
        val sockets = members.map { member ->
            val request = Request.Builder().url(server.baseUrl + "ws/events").header("Authorization", "Bearer ${member.token}").build()
            // One events socket per member, each carrying its own member's token.
            OkHttpClient().newWebSocket(request, object : WebSocketListener() {})
        }
        // Two of the three names with their verb, in the order they began typing, then the rest.
        fun label() = compose.onAllNodesWithText(" печатает… и ещё 1", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
            .filter { text -> members.count { "${it.name} печатает…" in text } == 2 }
        try {
            sockets.forEach { it.send("""{"type":"chat.typing","chat_id":$chatId,"active":true}""") }
            // All three typers must be in chatActivityUsers before the chat opens.
            await("all three typing") { vm.state.value.chatActivityUsers[chatId]?.size == 3 }
            vm.openChat(vm.state.value.chats.first { it.id == chatId })
            await("the header") { label().isNotEmpty() }
            compose.onNodeWithText("←").performClick()
            compose.onNodeWithContentDescription("Чаты").performClick()
            // Closing the chat drops its activity: the three type on.
            sockets.forEach { it.send("""{"type":"chat.typing","chat_id":$chatId,"active":true}""") }
            // With the chat closed, the list's row must show the same kind of label.
            await("the list's row") { vm.state.value.activeChat == null && label().isNotEmpty() }
        } finally {
            sockets.forEach { it.close(1000, null) }
        }
    }

    /**
     * Native graphics mode so drawing the window produces real pixels for the colour check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theOpenChatDrawsTheChosenWallpaperAndFontSize() {
        // Saved before the chat opens: 19 sp text and the "sunset" wallpaper.
        ChatAppearancePrefs.save(app, ChatAppearance(fontSp = 19f, wallpaperStyle = "sunset"))
        val peer = Peer(name())
        peer.writes("закатный чат")
        openChatWith(peer)
        await("history") { shown("закатный чат") }
        val layout = mutableListOf<TextLayoutResult>()
        // The unmerged tree reaches the Text node itself, whose GetTextLayoutResult action fills
        // layout.
        compose.onAllNodes(hasText("закатный чат") and hasAnyAncestor(hasTestTag("chat_messages")), useUnmergedTree = true).onFirst()
            .fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        // Exactly one layout, with a 19 sp font, within 0.01.
        assertEquals(19f, layout.single().layoutInput.style.fontSize.value, 0.01f)
        // The sunset wallpaper is warm from top to bottom, where the default one is blue.
        val decor = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single().window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
        // Crops to chat_messages' window bounds; the float bounds are truncated to ints.
        val area = compose.onNodeWithTag("chat_messages").fetchSemanticsNode().boundsInWindow
        val pixels = IntArray(area.width.toInt() * area.height.toInt())
        shot.getPixels(pixels, 0, area.width.toInt(), area.left.toInt(), area.top.toInt(), area.width.toInt(), area.height.toInt())
        // The mean red channel must exceed the mean blue by more than 30 of 255.
        assertTrue(pixels.average { AndroidColor.red(it) } > pixels.average { AndroidColor.blue(it) } + 30)
    }

    /**
     * Mean of one channel over every pixel: the Int total from sumOf becomes a double before
     * dividing by the count.
     */
    private fun IntArray.average(channel: (Int) -> Int) = sumOf(channel).toDouble() / size

    @Test
    fun aBubbleGrowsToTheChosenShareOfTheChat() {
        val peer = Peer(name())
        val long = "длинное сообщение ".repeat(20).trim()
        peer.writes(long)
        val density = app.resources.displayMetrics.density
        // Each fraction is saved, then the chat is opened, measured and closed again, so the next
        // fraction is read on reopening.
        val widths = listOf(0.62f, 0.88f).map { fraction ->
            ChatAppearancePrefs.save(app, ChatAppearance(bubbleWidthFraction = fraction))
            openChatWith(peer)
            await("history") { shown(long) }
            val pane = compose.onNodeWithTag("chat_messages").fetchSemanticsNode().size.width
            val width = bubble(long).fetchSemanticsNode().size.width
            // (pane − 16dp) × the fraction, at most 0.85 of it.
            assertTrue(width <= (pane - 16 * density) * fraction.coerceAtMost(0.85f) + 1)
            vm.closeChat()
            // Waits until the messages pane is gone before the next round.
            await("the list") { compose.onAllNodesWithTag("chat_messages").fetchSemanticsNodes().isEmpty() }
            width
        }
        // The wider setting must give a strictly wider bubble.
        assertTrue("$widths", widths[0] < widths[1])
    }

    /**
     * A photo in a private chat, held back by the download rules, shows a download prompt and
     * loads on a tap.
     */
    @Test
    fun aPhotoThatTheDownloadRulesHoldBackLoadsOnATap() {
        // Photos in private chats load by themselves on no network.
        NetworkKind.entries.forEach { net ->
            val download = DataStorage.download(net)
            // Network kinds without a photo rule are skipped.
            val photo = download.rules[MediaKind.PHOTO.name] ?: return@forEach
            // Removes "PRIVATE" from the photo rule's audiences for that network and keeps every
            // other rule.
            DataStorage.saveDownload(net, download.copy(rules = download.rules + (MediaKind.PHOTO.name to photo.copy(audiences = photo.audiences - "PRIVATE"))))
        }
        val peer = Peer(name())
        val chatId = peer.writes("смотри фото")
        val png = File(app.cacheDir, "sent.png").apply {
            // An 8×8 bitmap compressed to PNG at quality 100.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        runBlocking {
            val upload = peer.secure.upload(chatId, Uri.fromFile(png), "photo", "image/png")
            peer.secure.send(chatId, ChatMessageSendRequest(kind = "photo", media_id = upload.id, client_id = UUID.randomUUID().toString()))
        }
        // The sender's decrypted copy stays on its own device: this one has only the ciphertext on the server.
        app.noBackupFilesDir.listFiles().orEmpty().filter { it.name.startsWith("secure-media-") }.forEach { it.delete() }
        openChatWith(peer)
        val photo = (hasContentDescription("Фото") or hasContentDescription("Photo")) and hasAnyAncestor(hasTestTag("chat_messages"))
        await("the download button") { shown("↓ Загрузить фото") }
        // No photo node exists before the tap.
        assertTrue(compose.onAllNodes(photo).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("↓ Загрузить фото", substring = true).performClick()
        // After the tap the photo is shown and the prompt is gone.
        await("the photo") { compose.onAllNodes(photo).fetchSemanticsNodes().isNotEmpty() && !shown("↓ Загрузить фото") }
    }

    @Test
    fun aMessageWithAShortTimerLeavesTheOpenChatOnItsOwn() {
        val peer = Peer(name())
        val chatId = peer.writes("останется")
        // expires_in_seconds = 2 on the second message only.
        runBlocking { peer.secure.send(chatId, ChatMessageSendRequest(text = "исчезнет", client_id = UUID.randomUUID().toString(), expires_in_seconds = 2)) }
        openChatWith(peer)
        await("the timed message") { shown("исчезнет") }
        // awaitClock moves the looper's and Compose's clocks until the timed message has dropped
        // out, while the untimed one stays.
        awaitClock("the timed message gone") { !shown("исчезнет") }
        assertTrue(shown("останется"))
    }

    companion object {
        private val server = StubServer()

        @JvmStatic @BeforeClass fun startServer() {
            // start() returns the server's URL, set as the system property before the first test
            // runs.
            System.setProperty("ralronia.server.url", server.start())
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }
}
