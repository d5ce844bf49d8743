/*
 * Drives MainActivity's Compose UI under Robolectric against a StubServer shared by the class,
 * which startServer passes to the app through a system property. Each test gets a fresh activity
 * from the compose rule; RuleChain nests that rule inside one that grants notification permission
 * first. Helpers find input fields by label plus a set-text action, and waitFor runs pending
 * main-thread work before each check. seedUser creates accounts directly over HTTP, using
 * counter-based names and one shared password, so tests can log in without the registration
 * screens.
 */
package com.ralronia.app

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.platform.app.InstrumentationRegistry
import com.ralronia.app.realtime.CallReliabilityHelper
import com.ralronia.stubserver.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in, registration and the deep link that waits for sign-in, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * This is not annotated as a rule itself; it runs only as the inner rule of the chain below,
     * so the permission is granted before the activity launches.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    /** Notifications granted first, so MainActivity's permission request opens no other activity. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }).around(compose)

    /**
     * waitUntil alone runs no main-looper tasks under Robolectric, so a coroutine resumed on the main
     * dispatcher (the view model's) would never finish; waitForIdle runs them.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    /**
     * The default false matches whole texts only; true is needed where more text follows the
     * label.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * hasText alone could also match plain text; requiring a set-text action picks the editable
     * field that carries the label.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /**
     * Home counts as shown once any node has the content description "Чаты".
     */
    private fun waitForHome() =
        waitFor { compose.onAllNodesWithContentDescription("Чаты").fetchSemanticsNodes().isNotEmpty() }

    /**
     * Fills both fields and presses "Войти"; the result is checked by the caller.
     */
    private fun logIn(username: String, password: String) {
        field("Username, email или телефон").performTextInput(username)
        field("Пароль").performTextInput(password)
        compose.onNodeWithText("Войти").performClick()
    }

    @Test
    fun loginScreenShows() {
        waitForText("Войти")
        compose.onNodeWithText("Создать аккаунт").assertExists()
    }

    @Test
    fun newUserRegistersThroughTheCodeStepAndLandsOnHome() {
        compose.onNodeWithText("Создать аккаунт").performClick()
        // The email step is ready once "Получить код" is shown.
        waitForText("Получить код")
        field("Email").performTextInput("newcomer@example.com")
        compose.onNodeWithText("Получить код").performClick()
        waitForText("DEV-код Lynx:", substring = true)
        val shown = compose.onNode(hasText("DEV-код Lynx:", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString("")
        // The code is the first run of four or more digits; for example, a text ending "...:
        // 482913" yields "482913".
        val code = Regex("\\d{4,}").find(shown)!!.value
        compose.onNodeWithText("LEAVE").performClick()
        field("Код подтверждения").performTextInput(code)
        compose.onNodeWithText("Подтвердить").performClick()
        // The account form appears only after the code has been confirmed.
        waitForText("Зарегистрироваться")
        field("Username").performTextInput("newcomer")
        field("Имя").performTextInput("New Comer")
        field("Пароль").performTextInput("secret-pass")
        field("Пароль ещё раз").performTextInput("secret-pass")
        // The button sits below the default 470 dp screen; a click outside the window lands nowhere.
        compose.onNodeWithText("Зарегистрироваться").performScrollTo().performClick()
        waitForHome()
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        // A real account, so only the password is wrong.
        val user = seedUser()
        logIn(user, "not-the-password")
        // The server's message is shown verbatim.
        waitForText("Wrong username or password")
    }

    @Test
    fun aLoginThatCannotReachTheServerShowsTheNoConnectionNotice() {
        val user = seedUser()
        val port = server.baseUrl.substringAfterLast(':').trimEnd('/').toInt()
        // With the server stopped, the login request cannot connect.
        server.stop()
        try {
            logIn(user, PASSWORD)
            waitForText("Нет связи с сервером", substring = true)
        } finally {
            // Restarting on the same port in finally keeps the URL in the system property valid
            // for later tests.
            server.start(port)
        }
    }

    @Test
    fun loggingInAgainOpensHome() {
        // A fresh account, logged in through the form.
        logIn(seedUser(), PASSWORD)
        waitForHome()
    }

    @Test
    fun profileLinkDeliveredBeforeLoginOpensThatProfileAfterLogin() {
        val target = seedUser()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("lynx://u/$target"))
        // onNewIntent makes the link the activity's intent; ActivityScenario only follows an activity
        // whose intent matches the one it started, so the first one goes back before the rule closes.
        val launchIntent = compose.activity.intent
        try {
            // The link arrives while nobody is logged in, so the activity must hold it until
            // login.
            compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, link) }
            // The login uses a different account from the link's target.
            logIn(seedUser(), PASSWORD)
            val viewModel = (compose.activity.application as RalroNiaApplication).appViewModel
            // The view model opens the target's profile once login completes.
            waitFor { viewModel.state.value.viewedProfile?.username == target }
            // The viewed-profile overlay names the user (seeded with the username as display name).
            waitForText(target)
            // The pending username is cleared once it has been used.
            assertNull(compose.activity.pendingProfileUsername.value)
        } finally {
            compose.runOnUiThread { compose.activity.intent = launchIntent }
        }
    }

    @Test
    fun signedInUserIsAskedForTheNextCallSettingWhenTheAppComesBack() {
        logIn(seedUser(), PASSWORD)
        waitForHome()
        // Moving back through STARTED and on to RESUMED is what makes the activity treat the app
        // as coming back.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // !! fails the test if no requirement is pending on this device.
        val requirement = CallReliabilityHelper.nextRequirement(compose.activity)!!
        waitForText(requirement.title)
        compose.onNodeWithText("Открыть настройки").performClick()
        // Only the intent actions are compared: the started activity must be the one for the
        // requirement's settings.
        assertEquals(
            requirement.settingsIntent(compose.activity).action,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action,
        )
    }

    companion object {
        private const val PASSWORD = "password-1"
        private val server = StubServer()
        /**
         * Counts seeded accounts, giving names user1, user2 and so on.
         */
        private var users = 0

        /** An account made straight on the stub server, as another device would have made it. */
        private fun seedUser(): String {
            // The counter is incremented before use, so the first name is "user1".
            val username = "user${++users}"
            val body = """{"username":"$username","password":"$PASSWORD","display_name":"$username"}"""
                .toRequestBody("application/json".toMediaType())
            OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "auth/register").post(body).build())
                .execute().use { check(it.isSuccessful) { it.body?.string().orEmpty() } }
            return username
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The property is set before any test creates the activity.
            System.setProperty("ralronia.server.url", server.start())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
