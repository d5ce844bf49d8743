/*
 * Tests the settings pages by replacing MainActivity's content with SettingsScreen, wired straight
 * to the application's view model. Before that, a fresh account signs in through the same view
 * model. Each account is first registered by a direct server call, so the server holds two
 * sessions for it: the registration's and the app's login. Clicks go through click(), which
 * scrolls a list to a label that is not composed yet. Checks read the server's database under its
 * lock, the view model's state or the app's preference stores. The @After waits for logout, so
 * every test starts signed out against the one class-wide server.
 */
package com.ralronia.app.ui

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Vibrator
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.ralronia.app.MainActivity
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.data.AppAppearancePrefs
import com.ralronia.app.data.ChatAppearancePrefs
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaAudience
import com.ralronia.app.data.NotificationPrefs
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.ui.screens.Constants
import com.ralronia.app.ui.screens.SettingsScreen
import com.ralronia.stubserver.Release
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
import org.junit.Before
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

/** The settings pages with the app's view model against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The chain below wraps this rule rather than an annotation.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }).around(compose)

    /**
     * Taken from the running activity's application, so it is valid only once the compose rule has
     * launched the activity.
     */
    private val vm get() = (compose.activity.application as RalroNiaApplication).appViewModel
    /**
     * Username of the account signed in for the current test, set in openSettings.
     */
    private lateinit var me: String

    /**
     * The compose rule's own wait, limited to 15 seconds.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000, condition)
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /** Clicks the first node showing [text], scrolling a list to it when it is not composed yet. */
    private fun click(text: String) {
        // Each poll either finds the text already composed or asks the first list that can scroll
        // to a node to scroll to it. A failed scroll, because no such child exists yet, is caught
        // and the wait tries again. A label on the first page passes at once; a row below the
        // visible part of a list appears only after the scroll.
        waitFor {
            compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() || run {
                compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() &&
                    runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
            }
        }
        // performScrollTo fails for a node with no scrollable parent, so its failure is ignored
        // and the first match is clicked anyway.
        compose.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())
    /**
     * Reads server.db under its own monitor, the lock the tests also hold around every other read
     * and write of it.
     */
    private fun user(name: String) = synchronized(server.db) { server.db.users.values.first { it.username == name } }
    /**
     * user() takes the same lock again inside this block, which a reentrant monitor allows.
     */
    private fun sessionsOf(name: String) = synchronized(server.db) { server.db.sessions.values.count { it.userId == user(name).id } }

    /** Signs in through the view model, then shows the settings as HomeScreen joins them. */
    @Before
    fun openSettings() {
        // A new account each test, made on the server, so logging in below gives it a second
        // session.
        me = seedUser()
        vm.login(me, PASSWORD) {}
        waitFor { vm.state.value.loggedIn && vm.state.value.me != null }
        // The screen receives the call settings as state, so they are loaded before it is shown.
        vm.loadCallSettings()
        // In place of the app's own content, which has no way into the settings yet.
        compose.runOnUiThread { compose.activity.setContent {
            val state by vm.state.collectAsState()
            // The arguments are positional: state values first, then an empty lambda, then view
            // model functions. Their order must match SettingsScreen's parameters.
            SettingsScreen(
                state.me, state.callPrivacy, state.callExceptions, state.callCandidates,
                state.lastSeenPrivacy, state.lastSeenExceptions, state.followersPrivacy, state.followersPrivacyExceptions,
                state.followingPrivacy, state.followingPrivacyExceptions, state.busy, state.authSessions,
                {}, vm::loadAuthSessions, vm::revokeAuthSession, vm::setAuthDeviceTrusted, vm::revokeOtherAuthSessions,
                vm::updateCallPrivacy, vm::addCallException, vm::removeCallException, vm::searchCallCandidates,
                vm::updateLastSeenPrivacy, vm::addLastSeenException, vm::removeLastSeenException,
                vm::updateFollowersPrivacy, vm::addFollowersPrivacyException, vm::removeFollowersPrivacyException,
                vm::updateFollowingPrivacy, vm::addFollowingPrivacyException, vm::removeFollowingPrivacyException,
                vm::changePassword, vm::clearLocalCache, vm::logout,
            )
        } }
    }

    @After
    fun logOut() {
        // Some tests end signed out already, through account deletion or log out, so logout runs
        // only when still signed in. The wait lets the view model finish before the next test logs
        // in.
        if (vm.state.value.loggedIn) vm.logout()
        waitFor { !vm.state.value.loggedIn }
    }

    @Test
    fun lastSeenHiddenWithAnExceptionIsStoredOnTheServer() {
        val friend = seedUser()
        // Me follows the friend directly on the server before the pages open.
        synchronized(server.db) { user(me).following += user(friend).id }
        click("Privacy")
        click("Last seen")
        click("Nobody")
        click("Exceptions")
        click(friend)
        waitFor { synchronized(server.db) { user(me).exceptionsOf("last_seen").contains(user(friend).id) } }
        // The "Nobody" choice is stored on the server as "private".
        assertEquals("private", synchronized(server.db) { user(me).privacy["last_seen"] })
    }

    @Test
    fun changingThePasswordEndsTheOtherSessions() {
        // The registration's session stands for another device.
        assertEquals(2, sessionsOf(me))
        click("Безопасность")
        click("Сменить пароль")
        field("Текущий пароль").performTextInput(PASSWORD)
        field("Новый пароль").performTextInput("new-password-1")
        field("Повторите пароль").performTextInput("new-password-1")
        click("Сохранить")
        // The sessions drop from 2 to 1 once the password changes.
        waitFor { sessionsOf(me) == 1 }
        // Logging in with the new password must succeed, because post() fails on any non-2xx
        // status.
        login(me, "new-password-1")
    }

    @Test
    fun theAutoDeletePeriodAndAnEmailLinkedThroughItsCodeAreStored() {
        click("Безопасность")
        // The period row is disabled while the page loads its settings.
        waitFor { compose.onAllNodesWithText("Проверяем…").fetchSemanticsNodes().isEmpty() }
        click("Если я не захожу")
        click("6 месяцев")
        // The "6 месяцев" choice is stored as 6 inactive months.
        waitFor { user(me).inactiveMonths == 6 }
        click("Привязать почту")
        // Mixed case on purpose: the final check expects the address lowercased on the server.
        field("Email").performTextInput("Me@Example.com")
        click("Получить код")
        waitForText("Код из 6 цифр")
        // Reads the code from the server's pending challenges, where purpose marks the linking
        // flow; single() fails if more than one linking challenge is open.
        val code = synchronized(server.db) { server.db.challenges.values.single { it["purpose"] == "link_identity" }["code"]!! }
        field("Код из 6 цифр").performTextInput(code)
        click("Подтвердить")
        waitFor { user(me).email == "me@example.com" }
    }

    @Test
    fun deletingTheAccountLogsOut() {
        click("Безопасность")
        click("Удалить аккаунт")
        click("Понятно")
        field("Текущий пароль").performTextInput(PASSWORD)
        // Captured before deletion, while user(me) can still find the record.
        val id = user(me).id
        click("Удалить навсегда")
        waitFor { !vm.state.value.loggedIn }
        // No session of the deleted account is left on the server.
        assertEquals(0, synchronized(server.db) { server.db.sessions.values.count { it.userId == id } })
    }

    @Test
    fun devicesListedAndOneSessionEnded() {
        click("Active sessions")
        // Two sessions are listed: the registration's and this login's.
        waitFor { vm.state.value.authSessions.size == 2 }
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasContentDescription("Terminate session"))
        // Ends the first listed session. The app stays signed in afterwards, so the session ended
        // is not the app's own.
        compose.onAllNodesWithContentDescription("Terminate session").onFirst().performClick()
        waitFor { sessionsOf(me) == 1 }
        assertTrue(vm.sessionStore.isLoggedIn())
    }

    @Test
    fun notificationToggleIsStored() {
        val context = compose.activity
        // Private notifications start enabled; the last line turns them back on.
        assertTrue(NotificationPrefs.enabled(context, NotificationPrefs.PRIVATE))
        // The reactions switch on the first page is kept too, not only shown.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Reactions"))
        // The switch is the toggleable node beside the "Reactions" text.
        compose.onNode(isToggleable() and hasAnySibling(hasText("Reactions"))).performClick()
        waitFor { !SocialUiPrefs(context).reactionNotificationsEnabled() }
        click("Notifications and sounds")
        waitForText("Messages")
        // The first switch on the "Notifications and sounds" page; the next wait shows that it
        // controls private notifications.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        waitFor { !NotificationPrefs.enabled(context, NotificationPrefs.PRIVATE) }
        NotificationPrefs.setEnabled(context, NotificationPrefs.PRIVATE, true)
    }

    @Test
    fun themeTextSizeAndAppIconChange() {
        val context = compose.activity
        click("Themes and chats")
        click("AMOLED")
        // Picking "AMOLED" sets the theme id "amoled".
        waitFor { AppAppearancePrefs.current.themeId == "amoled" }
        click("Large")
        // "Large" gives a chat font size of 19.
        waitFor { ChatAppearancePrefs.load(context).fontSp == 19f }
        click("Закат")
        // Picking "Закат" enables the LauncherSunset alias and disables LauncherClassic, read back
        // from the package manager's component state.
        val alias = ComponentName(context, "${context.packageName}.LauncherSunset")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getComponentEnabledSetting(alias))
        val classic = ComponentName(context, "${context.packageName}.LauncherClassic")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.packageManager.getComponentEnabledSetting(classic))
    }

    @Test
    fun clearingOneKindOfCacheKeepsTheOthersAndClearingAllClearsTheLocalCache() {
        // Files sit under the media cache by audience and then kind: here a 2048-byte private
        // photo and a 1024-byte private voice file.
        val cache = File(compose.activity.cacheDir, "lynx_media_cache")
        val photo = File(cache, "PRIVATE/PHOTO/a.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        val voice = File(cache, "PRIVATE/VOICE/b.ogg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        click("Данные и память")
        click("Использование памяти")
        click("Фото")
        click("Очистить")
        // The first "Очистить" opened the dialog; this one is the confirm button inside it.
        compose.onNode(hasText("Очистить") and hasAnyAncestor(isDialog())).performClick()
        waitFor { !photo.exists() }
        // Clearing photos leaves the voice file in place.
        assertTrue(voice.exists())
        // "Очистить кэш" clears every kind and the rest of the app's local cache; its label ends with the size.
        val other = File(compose.activity.cacheDir, "WebView/c.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(512)) }
        val clearAll = hasText("Очистить кэш", substring = true)
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(clearAll)
        compose.onNode(clearAll).performClick()
        compose.onNode(hasText("Очистить") and hasAnyAncestor(isDialog())).performClick()
        // waitForIdle inside the loop lets the clearing finish and its message reach the state.
        waitFor { compose.waitForIdle(); vm.state.value.message == "Кэш очищен" }
        // Both the voice file and the file outside the media cache are gone.
        assertFalse(voice.exists() || other.exists())
    }

    @Test
    fun aGalleryExceptionIsStoredWithItsModeAndRemovedFromTheList() {
        val friend = seedUser()
        click("Данные и память")
        click("Приватные чаты")
        click("+ Добавить исключение")
        click("Всегда")
        // Searches without the first letter, so the friend is found by a partial match.
        field("Искать").performTextInput(friend.drop(1))
        click(friend)
        // The exception is stored under the user id as text, with mode "always".
        waitFor { DataStorage.exceptions(MediaAudience.PRIVATE) == mapOf(user(friend).id.toString() to "always") }
        // Clicking the listed exception removes it.
        click("Всегда сохранять: $friend")
        waitFor { DataStorage.exceptions(MediaAudience.PRIVATE).isEmpty() }
        waitFor { compose.onAllNodesWithText("Всегда сохранять: $friend").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun updateCheckOffersTheNewReleaseWithItsNotes() {
        // Publishes a release with version code 85, which the check below expects the app to
        // report as available.
        server.publishRelease(Release(85, "0.14.0", "Новые темы оформления", "https://corvidchat.example/downloads/lynx-85.apk", "ab".repeat(32), 4096))
        click("Обновления")
        waitForText("Новые темы оформления")
        click("Проверить обновления")
        // The update info is held by the activity, not the view model.
        waitFor { compose.activity.updateInfo.value?.version_code == 85 }
        assertTrue(compose.activity.updateInfo.value!!.available)
    }

    @Test
    fun aboutOpensTheHelpdeskAndTheSupportDialogCopiesTheAddress() {
        click("О приложении Lynx")
        click("Поддержка")
        // Robolectric records the started activity instead of opening it, so the view intent and
        // its data can be inspected.
        val link = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://t.me/example_helpdesk", link.dataString)
        click("Поддержать Lynx")
        click("Копировать адрес")
        waitForText("Адрес скопирован")
        val clip = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(Constants.MONERO_URL, clip.getItemAt(0).text.toString())
        // Copying also vibrates for 10 ms, read back from the shadow vibrator.
        assertEquals(10L, shadowOf(compose.activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun logoutEndsTheSession() {
        click("Log out")
        waitFor { !vm.state.value.loggedIn }
        assertFalse(vm.sessionStore.isLoggedIn())
        // Logout ends only the app's session, so the registration's session is the one left.
        assertEquals(1, sessionsOf(me))
    }

    companion object {
        /**
         * One password for every seeded account, used both by the app login and by direct server
         * calls.
         */
        private const val PASSWORD = "password-1"
        private val server = StubServer()

        /**
         * Posts JSON straight to the stub server, outside the app, acting as another device. A
         * non-2xx status fails the test with the response body as the message.
         */
        private fun post(path: String, json: String) =
            OkHttpClient().newCall(Request.Builder().url(server.baseUrl + path).post(json.toRequestBody("application/json".toMediaType())).build())
                .execute().use { check(it.isSuccessful) { it.body?.string().orEmpty() } }

        /** An account made straight on the stub server, as another device would have made it. */
        private fun seedUser(): String {
            val username = "u" + UUID.randomUUID().toString().take(8)
            post("auth/register", """{"username":"$username","password":"$PASSWORD","display_name":"$username"}""")
            return username
        }

        /** Another device signs in to the account. */
        private fun login(username: String, password: String = PASSWORD) =
            post("auth/login", """{"identifier":"$username","password":"$password"}""")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Runs before any test launches MainActivity, so the app starts already pointed at
            // this server.
            System.setProperty("ralronia.server.url", server.start())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
