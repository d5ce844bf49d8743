/*
 * Runs Robolectric UI tests of discovery, channels and community management against one stub
 * server shared by the whole class. The companion object starts the server before any test,
 * publishes its URL as a system property, and makes extra accounts and raw JSON calls over OkHttp.
 * Each test first creates whatever other users and server data it needs through those calls. It
 * then signs the app's view model in, composes a screen bound to that view model and drives it
 * through semantics finders. Finally it polls the server as one of the users until the expected
 * change appears. The before and after hooks repoint and tear down the process-wide realtime state
 * around every test.
 */
package com.ralronia.app.ui

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.navigation.compose.rememberNavController
import com.ralronia.app.data.ProfileLinks
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonParser
import com.ralronia.app.AppViewModel
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.ui.screens.ChannelScreen
import com.ralronia.app.ui.screens.CommunityCreateScreen
import com.ralronia.app.ui.screens.CommunityManagementScreen
import com.ralronia.app.ui.screens.DiscoverScreen
import com.ralronia.stubserver.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import com.ralronia.app.data.SessionStore
import com.ralronia.app.realtime.RealtimeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * Discover, channels and communities: the screens composed with the app's view model, signed in
 * against the stub server; a second user acts straight on the server, as another device would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = RalroNiaApplication::class)
class CommunitiesTest {
    /**
     * Supplies setContent, the node finders and waitUntil used by every helper below; a compose
     * rule accepts only one setContent per test, so each test composes exactly once.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * Read through a getter on each use because Robolectric builds a fresh Application for every
     * test, so a stored value would keep an earlier test's view model.
     */
    private val vm: AppViewModel get() = ApplicationProvider.getApplicationContext<RalroNiaApplication>().appViewModel

    /**
     * The token is the bearer token the server issued, which lets call act as this user directly
     * without going through the app.
     */
    private class Account(val id: Long, val username: String, val token: String)

    /**
     * Polls for up to 15 s and throws when time runs out; each poll first lets composition settle
     * so the condition sees the recomposed tree, and conditions that make server calls spend that
     * same budget.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A text field's semantics carry its label and its current value, so this finds a field by
     * either one, as the edit step further down does with the comment's text; onNode fails if two
     * fields match.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /**
     * Restricting the match to dialog descendants keeps it from hitting a same-named menu item or
     * list button, such as "Удалить" or "Отозвать", that stays in the tree behind the dialog.
     */
    private fun dialogButton(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    // RealtimeManager is process-wide and outlives each test's Application: point it at this one. After a test,
    // close the sockets, whose calls would otherwise hold OkHttp's shared per-host slots.
    @Before
    fun pointRealtimeHere() {
        // The session store is built on the same context, so the realtime code sees this test's
        // stored sign-in.
        RealtimeManager.appContext = ApplicationProvider.getApplicationContext<RalroNiaApplication>()
        RealtimeManager.sessionStore = SessionStore(RealtimeManager.appContext)
    }

    @After
    fun closeSockets() {
        // The socket is closed before the manager stops; appForeground is reset because two tests
        // set it to true, and being process-wide it would otherwise leave polling on for the next
        // test.
        vm.chatSocket.disconnect()
        RealtimeManager.stop()
        RealtimeManager.appForeground = false
    }

    /** Signs the app's view model in as a new account. */
    private fun signIn(): Account {
        val me = account()
        // The login callback is ignored; success is detected by the state loop below instead.
        vm.login(me.username, PASSWORD) {}
        val end = System.currentTimeMillis() + 15_000
        // Loops until the view model's state reports this username; idling the main looper runs
        // the work the view model posted there, and the short sleep leaves room for the HTTP reply
        // coming back on other threads.
        while (vm.state.value.me?.username != me.username) {
            check(System.currentTimeMillis() < end) { "sign-in timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return me
    }

    /**
     * The empty lambdas are callbacks these tests never trigger; onOpenProfile is exposed so the
     * search test can record which profile was opened.
     */
    private fun showDiscover(onOpenProfile: (String) -> Unit = {}) = compose.setContent {
        val state by vm.state.collectAsState()
        DiscoverScreen(
            state, {}, vm::globalSearch, vm::loadSavedPosts, vm::loadChannels, vm::openChannel, vm::createChannel, {},
            vm::openChat, onOpenProfile, {}, vm::openComments, vm::toggleBookmark, {}, {},
        )
        // The channel screen is composed only while the state holds an active channel, so tapping
        // a channel in the list shows it without any navigation, and closing it removes the screen
        // again.
        if (state.activeChannel != null) ChannelScreen(state, vm::closeChannel, vm::toggleChannelSubscription, vm::createChannelPost)
    }

    /**
     * The chat is built with the negated group id as its id and kind "group", the same negation
     * used later with openChatById; onBack lets the transfer test learn that the screen closed
     * itself.
     */
    private fun showManagement(groupId: Long, onBack: () -> Unit = {}) = compose.setContent {
        CommunityManagementScreen(ChatDto(-groupId, kind = "group", title = "Клуб", group_id = groupId), onBack, {})
    }

    @Test
    fun globalSearchFindsAPersonAndOpensTheirProfile() {
        // The other account is made before signIn so that the view model ends up signed in as the
        // searcher, not the person being searched for.
        val other = account()
        signIn()
        var opened: String? = null
        showDiscover { opened = it }
        field("Люди, чаты, сообщения, публикации").performTextInput(other.username)
        waitForText("@${other.username}")
        compose.onNodeWithText("@${other.username}").performClick()
        // The tap on the result reaches onOpenProfile, which stored the username into opened.
        assertEquals(other.username, opened)
    }

    @Test
    fun aSubscriberReadsAChannelAndSubscribes() {
        val owner = account()
        // Slug and title carry the owner's id because the server and its data persist across all
        // tests in the class; this keeps names unique and lets waitForText target this channel
        // alone.
        val channel = call(owner, "POST", "channels", """{"slug":"news${owner.id}","title":"Новости ${owner.id}"}""").long("id")
        call(owner, "POST", "channels/$channel/posts", """{"text":"Первая новость"}""")
        val me = signIn()
        showDiscover()
        compose.onNodeWithText("Каналы").performClick()
        waitForText("Новости ${owner.id}")
        compose.onNodeWithText("Новости ${owner.id}").performClick()
        waitForText("Первая новость")
        compose.onNodeWithText("Подписаться").performClick()
        compose.waitForIdle()
        // The subscribe request is asynchronous, so the server's channel list, as seen with my
        // token, is polled until this channel shows subscribed_by_me as true.
        waitFor { call(me, "GET", "channels").asJsonArray.any { it.asJsonObject["id"].asLong == channel && it.asJsonObject["subscribed_by_me"].asBoolean } }
    }

    @Test
    fun anOwnerCreatesAChannelAndPostsInIt() {
        val me = signIn()
        showDiscover()
        compose.onNodeWithText("Каналы").performClick()
        // The button opens a dialog, which is why the create button below is found through
        // dialogButton.
        compose.onNodeWithText("Новый канал").performClick()
        field("Название").performTextInput("Мой канал")
        field("Адрес").performTextInput("mine${me.id}")
        dialogButton("Создать").performClick()
        // Public communities from other tests come first in the list: scroll to the new channel.
        waitFor { runCatching { compose.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText("Мой канал")) }.isSuccess }
        compose.onNodeWithText("Мой канал").performClick()
        field("Публикация в канал").performTextInput("Привет, подписчики")
        compose.onNodeWithText("Опубликовать").performClick()
        waitForText("Привет, подписчики")
        // The new channel is found by its slug among all channels left by earlier tests; single()
        // then asserts that exactly one post was published.
        val channel = call(me, "GET", "channels").asJsonArray.first { it.asJsonObject["slug"].asString == "mine${me.id}" }.asJsonObject["id"].asLong
        assertEquals("Привет, подписчики", call(me, "GET", "channels/$channel/posts").asJsonArray.single().asJsonObject["text"].asString)
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun aGroupIsCreatedWithAMemberAndAPhoto() {
        DeviceGallery.install()
        val friend = account()
        signIn()
        var created: ChatDto? = null
        compose.setContent {
            // The friend is the only peer offered, shown under the name "Друг"; the success
            // callback stores the ChatDto the screen returns.
            CommunityCreateScreen(listOf(ChatPeerDto(friend.id, friend.username, "Друг")), {}, { created = it })
        }
        field("Title").performTextInput("Походы")
        compose.onNodeWithText("Друг").performClick()
        // The photo comes from the gallery picker, which picks one item with a tap.
        compose.onNodeWithText("Add group photo").performClick()
        waitFor { compose.onAllNodesWithContentDescription("Фото в галерее 1").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Фото в галерее 1").performClick()
        waitFor { compose.onAllNodesWithText("Change photo").fetchSemanticsNodes().isNotEmpty() }
        // The pair is handed to DeviceGallery. The test takes the first latch reaching zero as the
        // upload having started, and counts down the second to let it continue.
        val hold = CountDownLatch(1) to CountDownLatch(1)
        DeviceGallery.uploadHold = hold
        compose.onNodeWithText("Submit request").performClick()
        // While the photo uploads, the request is still in flight: no second submit is offered.
        waitFor { hold.first.count == 0L }
        // The count of submit buttons is taken while the upload is held. The hook is cleared and
        // the latch released before the assertion, so a failing assert cannot leave the upload
        // blocked.
        val offered = compose.onAllNodesWithText("Submit request").fetchSemanticsNodes().size
        DeviceGallery.uploadHold = null
        hold.second.countDown()
        assertEquals(0, offered)
        waitFor { created != null }
        // The groups are read with the friend's token: the friend is a new account, so the only
        // group listed is the one they were added to here.
        val groups = call(friend, "GET", "groups").asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("Походы"), groups.map { it["title"].asString })
        assertEquals(created!!.group_id, groups.single()["id"].asLong)
        assertTrue(groups.single()["avatar_url"].asString.isNotBlank())
    }

    @Test
    fun aPublicCommunityIsJoinedFromDiscover() {
        val owner = account()
        // Because the group is created with is_private false, it is listed under the "Каналы" tab,
        // where the test taps it.
        val group = call(owner, "POST", "groups", """{"title":"Открытый клуб ${owner.id}","is_private":false}""").long("id")
        val me = signIn()
        showDiscover()
        compose.onNodeWithText("Каналы").performClick()
        waitForText("Открытый клуб ${owner.id}")
        compose.onNodeWithText("Открытый клуб ${owner.id}").performClick()
        // Tapping the group opens it as the active chat; after that the owner's member list is
        // expected to include me.
        waitFor { vm.state.value.activeChat?.group_id == group }
        assertTrue(call(owner, "GET", "groups/$group/members").asJsonArray.any { it.asJsonObject["user"].asJsonObject["id"].asLong == me.id })
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun theOwnerEditsTheCommunityPromotesAndRemovesMembers() {
        val me = signIn()
        val admin = account()
        val leaver = account()
        // Both accounts are added as members at creation, while I, having created the group, am
        // the one who manages it.
        val group = call(me, "POST", "groups", """{"title":"Клуб","member_ids":[${admin.id},${leaver.id}]}""").long("id")
        showManagement(group)
        waitForText(admin.username)
        field("Название").performTextReplacement("Клуб любителей")
        field("Описание").performTextInput("О книгах")
        // The switch that shares a parent with this label is the one clicked; the wait below
        // expects is_private to read false after saving.
        compose.onNode(isToggleable() and hasAnySibling(hasText("Закрытое сообщество"))).performClick()
        field("Публичный адрес").performTextInput("club${me.id}")
        compose.onNodeWithText("Сохранить").performClick()
        // Each poll re-reads the group from the server, and all four edited fields must match at
        // once.
        waitFor {
            val saved = call(me, "GET", "groups/$group").asJsonObject
            saved["title"].asString == "Клуб любителей" && saved["description"].asString == "О книгах" &&
                !saved["is_private"].asBoolean && saved["username"].asString == "club${me.id}"
        }

        compose.onNodeWithText(admin.username).performClick()
        // Turning on the administrator switch comes first, since the rights switches are listed
        // after it.
        compose.onNode(isToggleable() and hasAnySibling(hasText("Администратор"))).performClick()
        // The sheet's switches, in order: administrator, then the rights; the sixth is removing members.
        compose.onAllNodes(isToggleable() and hasAnySibling(hasText("Исключать участников")))[5].performClick()
        // Both the screen and the sheet show a save button at this point; the last match is taken
        // as the sheet's.
        compose.onAllNodesWithText("Сохранить").onLast().performClick()
        waitFor { role(me, group, admin.id) == "admin" }
        assertTrue(member(me, group, admin.id)!!["rights"].asJsonObject["ban_users"].asBoolean)

        compose.onNodeWithText(leaver.username).performClick()
        compose.onNodeWithText("Удалить участника").performClick()
        dialogButton("Удалить").performClick()
        // role returns null once the user no longer appears in the member list, which is how the
        // removal is confirmed.
        waitFor { role(me, group, leaver.id) == null }
    }

    @Test
    fun anInviteLinkIsCreatedAndRevoked() {
        val me = signIn()
        val group = call(me, "POST", "groups", """{"title":"Клуб"}""").long("id")
        showManagement(group)
        // The management screen shows its scrollable list only after it loads, so the test waits
        // for it before scrolling to the invite section.
        waitFor { compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Ссылки-приглашения"))
        compose.onNodeWithText("Ссылки-приглашения").performClick()
        // The button is disabled while the list loads.
        waitFor { compose.onAllNodes(hasText("Создать") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Создать").performClick()
        waitForText("Название ссылки")
        field("Название ссылки").performTextInput("Для друзей")
        dialogButton("Создать ссылку").performClick()
        // The label shows in the dialog's field too: the server's copy tells that the link was made.
        waitFor { call(me, "GET", "groups/$group/invites").asJsonArray.size() == 1 }
        // Exactly one invite exists by now, and its label must be the text typed into the dialog.
        val invite = call(me, "GET", "groups/$group/invites").asJsonArray.single().asJsonObject
        assertEquals("Для друзей", invite["label"].asString)
        waitForText("Отозвать")
        compose.onNodeWithText("Отозвать").performClick()
        dialogButton("Отозвать").performClick()
        // A revoked link stays in the list with revoked set to true, which is why single() still
        // applies here.
        waitFor { call(me, "GET", "groups/$group/invites").asJsonArray.single().asJsonObject["revoked"].asBoolean }
        waitForText("Отозвана")
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun theAdminLogShowsTheCommunitysEventsByKind() {
        val me = signIn()
        val member = account()
        val group = call(me, "POST", "groups", """{"title":"Клуб","member_ids":[${member.id}]}""").long("id")
        // Each of these setup calls writes events to the log. The assertions below expect two
        // entries each for added members and changed rights, plus a slow-mode change shown as
        // going from off to 30 s.
        call(me, "POST", "groups/$group/invites", """{"label":"Для друзей"}""")
        call(me, "PATCH", "groups/$group/members/${member.id}", """{"role":"admin"}""")
        call(me, "PUT", "groups/$group/slowmode", """{"seconds":30}""")
        showManagement(group)
        waitForText("Журнал действий")
        compose.onNodeWithText("Журнал действий").performClick()
        waitForText(member.username)
        compose.onAllNodesWithText("Добавлен участник").assertCountEquals(2)
        compose.onAllNodesWithText("Изменены права").assertCountEquals(2)
        waitForText("Было: Выключено\nСтало: 30 с")
        // Tapping the first invite entry leaves a view in which the member's name no longer
        // appears and the invite text is found twice; onFirst is scrolled into view so the tap
        // lands.
        compose.onAllNodesWithText("Создано приглашение").onFirst().performScrollTo().performClick()
        waitFor { compose.onAllNodesWithText(member.username, substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onAllNodesWithText("Создано приглашение").assertCountEquals(2)
    }

    // communities2: slow mode, transfer and leave, joining by links, comments on a channel's post.
    @Test
    fun theOwnerSetsSlowMode() {
        val me = signIn()
        val group = call(me, "POST", "groups", """{"title":"Клуб"}""").long("id")
        showManagement(group)
        waitForText("Медленный режим")
        // The "30 с" option may sit below the fold, so it is scrolled to before the tap; the
        // server's slow mode value then confirms the choice.
        compose.onNodeWithText("30 с").performScrollTo().performClick()
        waitFor { call(me, "GET", "groups/$group/slowmode").asJsonObject["seconds"].asInt == 30 }
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun theOwnerHandsTheCommunityToAnAdminAndLeavesIt() {
        val me = signIn()
        val admin = account()
        val group = call(me, "POST", "groups", """{"title":"Клуб","member_ids":[${admin.id}]}""").long("id")
        // The transfer target is made an admin on the server before the screen is composed.
        call(me, "PATCH", "groups/$group/members/${admin.id}", """{"role":"admin"}""")
        var closed = false
        showManagement(group) { closed = true }
        waitForText(admin.username)
        compose.onNodeWithContentDescription("Передать владение").performClick()
        dialogButton("Передать").performClick()
        // After the transfer the old owner is offered the leave action; leaving calls onBack,
        // which sets closed.
        waitFor { role(me, group, admin.id) == "owner" }
        waitForText("Покинуть сообщество")
        compose.onNodeWithText("Покинуть сообщество").performClick()
        waitFor { closed }
        assertNull(member(admin, group, me.id))
    }

    @Test
    fun communitiesAreJoinedByTheirPublicLinkAndByAnInviteLinkFromThePreview() {
        val owner = account()
        // The open group gets a public username, so its public_url can be turned back into a
        // username for the profile deep link.
        val open = call(owner, "POST", "groups", """{"title":"Открытый ${owner.id}","is_private":false,"username":"club${owner.id}"}""").asJsonObject
        val closed = call(owner, "POST", "groups", """{"title":"Закрытый ${owner.id}"}""").long("id")
        val invite = call(owner, "POST", "groups/$closed/invites", """{"label":"Друзьям"}""").asJsonObject["url"].asString
        val me = signIn()
        val profileLink = mutableStateOf<String?>(null)
        val inviteLink = mutableStateOf<String?>(null)
        // Both links are Compose state, so assigning them after setContent recomposes the app with
        // the new link, and each consumed callback clears its value again.
        compose.setContent {
            RalroNiaApp(
                vm, communityInvite = inviteLink.value, onCommunityInviteConsumed = { inviteLink.value = null },
                profileDeepLink = profileLink.value, onProfileDeepLinkConsumed = { profileLink.value = null },
            )
        }
        // Setting the link shows a preview dialog with the group's title, and joining happens from
        // that dialog's button.
        profileLink.value = ProfileLinks.usernameFrom(Uri.parse(open["public_url"].asString))
        waitFor { compose.onAllNodes(hasText("Открытый ${owner.id}") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        dialogButton("Вступить").performClick()
        waitFor { member(owner, open["id"].asLong, me.id) != null }

        inviteLink.value = ProfileLinks.inviteFrom(Uri.parse(invite))
        waitFor { compose.onAllNodes(hasText("Закрытый ${owner.id}") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        dialogButton("Вступить").performClick()
        waitFor { member(owner, closed, me.id) != null }
        // A usage_count of 1 shows that the second join went through the invite link.
        assertEquals(1, call(owner, "GET", "groups/$closed/invites").asJsonArray.single().asJsonObject["usage_count"].asInt)
    }

    @Test
    fun aFocusedMessageOlderThanTheLoadedPageIsLoadedAroundAndShown() {
        val owner = account()
        val me = signIn()
        val group = call(owner, "POST", "groups", """{"title":"Болтовня ${owner.id}","member_ids":[${me.id}]}""").long("id")
        val first = call(owner, "POST", "groups/$group/messages", """{"text":"Самое первое"}""").long("id")
        // One more than the history's first page holds.
        repeat(500) { call(owner, "POST", "groups/$group/messages", """{"text":"Потом $it"}""") }
        compose.setContent {
            val state by vm.state.collectAsState()
            homeContent(vm, state, true, rememberNavController(), remember { SnackbarHostState() })
        }
        // The open group is polled only while the app is in the foreground, which no activity here reports.
        RealtimeManager.appForeground = true
        vm.openChatById(-group)
        // "Потом 499" is the newest message, so its arrival means the latest page has loaded
        // without the first message in it.
        waitFor { vm.state.value.chatMessages.any { it.text == "Потом 499" } }
        vm.focusChatMessage(-group, first)
        // Once the view model clears chatMessageFocus, the message is expected inside the node
        // tagged chat_messages.
        waitFor { vm.state.value.chatMessageFocus == null }
        waitFor { compose.onAllNodes(hasText("Самое первое") and hasAnyAncestor(hasTestTag("chat_messages"))).fetchSemanticsNodes().isNotEmpty() }
        // Closing the chat keeps it from being polled after the test ends.
        vm.closeChat()
    }

    @Test
    fun aChannelPostIsCommentedAndTheCommentIsEditedLikedAndDeleted() {
        val owner = account()
        val me = signIn()
        val group = call(owner, "POST", "groups", """{"title":"Канал ${owner.id}","kind":"channel","member_ids":[${me.id}]}""").long("id")
        val post = call(owner, "POST", "groups/$group/messages", """{"text":"Новость дня"}""").long("id")
        // The comments endpoint is addressed by this derived value: for example, post id 7 gives
        // -7 - 1000000000000 = -1000000000007.
        val raw = -post - 1_000_000_000_000L
        // Each call re-reads from the server, and single() fails unless there is exactly one
        // comment.
        fun comment() = call(me, "GET", "groups/messages/$raw/comments").asJsonArray.single().asJsonObject
        compose.setContent {
            val state by vm.state.collectAsState()
            homeContent(vm, state, true, rememberNavController(), remember { SnackbarHostState() })
        }
        // The open channel is polled only while the app is in the foreground, which no activity here reports.
        RealtimeManager.appForeground = true
        vm.openChatById(-group)
        waitForText("Комментарии")
        compose.onNodeWithText("Комментарии").performClick()
        // The comment field appears only once the sheet has opened.
        waitFor { compose.onAllNodes(hasText("Комментарий") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        field("Комментарий").performTextInput("Отличная новость")
        // The send button is the last control beside the filled field (the handle and the close button come first).
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction() and hasText("Отличная новость"))).onLast().performClick()
        waitFor { call(me, "GET", "groups/messages/$raw/comments").asJsonArray.size() == 1 }
        assertEquals("Отличная новость", comment()["text"].asString)

        compose.onNodeWithContentDescription("Реакция").performClick()
        // The like is confirmed from the server's liked_by_me flag before the menu is used.
        waitFor { comment()["liked_by_me"].asBoolean }
        // The comment's menu button is disabled until the sheet has the like's answer.
        waitFor { compose.onAllNodes(hasText("⋮") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText("Редактировать").performClick()
        // The edit field is found by its current text, which is the comment before the change.
        field("Отличная новость").performTextReplacement("Новость что надо")
        dialogButton("Сохранить").performClick()
        waitFor { comment()["text"].asString == "Новость что надо" }
        // The "изменено" marker shows that the sheet displays the edited comment.
        waitForText("изменено")

        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText("Удалить комментарий").performClick()
        dialogButton("Удалить").performClick()
        // A deleted comment is still returned, with deleted set to true, so single() keeps
        // working.
        waitFor { comment()["deleted"].asBoolean }
    }

    /**
     * Lists the members with the viewer's token and finds the entry by user id, returning null
     * when the user is absent; the leave and removal checks rely on that null.
     */
    private fun member(viewer: Account, group: Long, user: Long) = call(viewer, "GET", "groups/$group/members").asJsonArray
        .map { it.asJsonObject }.firstOrNull { it["user"].asJsonObject["id"].asLong == user }

    /**
     * Null both when the user is not a member and when their entry has no role.
     */
    private fun role(viewer: Account, group: Long, user: Long) = member(viewer, group, user)?.get("role")?.asString

    private fun com.google.gson.JsonElement.long(key: String) = asJsonObject[key].asLong

    companion object {
        /**
         * All accounts share this password, and signIn passes it to the view model's login.
         */
        private const val PASSWORD = "password-1"
        /**
         * One server serves every test in the class, so data from earlier tests stays around; this
         * is why names carry ids and lists need scrolling.
         */
        private val server = StubServer()
        private val http = OkHttpClient()

        /** An account made straight on the stub server, as another device would have made it. */
        private fun account(): Account {
            // Eight characters from a random UUID keep usernames distinct between runs on the
            // shared server; a failed registration throws from send.
            val username = "u" + UUID.randomUUID().toString().take(8)
            val body = """{"username":"$username","password":"$PASSWORD","display_name":"$username"}"""
            // Registration returns only a session, so the account's id is fetched from "me" with
            // the new token.
            val session = send(null, "POST", "auth/register", body).asJsonObject
            val me = send(session["access_token"].asString, "GET", "me", null).asJsonObject
            return Account(me["id"].asLong, username, session["access_token"].asString)
        }

        private fun call(who: Account, method: String, path: String, json: String? = null) = send(who.token, method, path, json)

        private fun send(token: String?, method: String, path: String, json: String?): com.google.gson.JsonElement {
            // GET calls pass a null body; every POST, PATCH and PUT here passes JSON, which OkHttp
            // requires for those methods.
            val request = Request.Builder().url(server.baseUrl + path)
                .method(method, json?.toRequestBody("application/json".toMediaType()))
            token?.let { request.header("Authorization", "Bearer $it") }
            // use closes the response. The body is read before the status check so that a failure
            // message includes the server's reply, and a non-success status throws
            // IllegalStateException.
            return http.newCall(request.build()).execute().use {
                val text = it.body?.string().orEmpty()
                check(it.isSuccessful) { "$method $path: $text" }
                JsonParser.parseString(text)
            }
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The URL is published before any test runs, so it is already set when each test's
            // Application is created.
            System.setProperty("ralronia.server.url", server.start())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
