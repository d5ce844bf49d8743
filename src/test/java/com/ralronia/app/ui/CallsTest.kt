/*
 * Robolectric tests drive MainActivity's call screen against an in-process stub server, with a
 * CallPeer as the remote end. signInWithPeer grants the call permissions, registers a front camera
 * "0" and a back camera "1", and registers a fresh user through the application's view model. It
 * then waits for login and for RealtimeManager's call socket, and only then builds the peer. Tests
 * find controls through Compose semantics and wait with awaitMain, calling peer.poll() inside the
 * wait so the peer's side moves on too. The class keeps the peer it made so logOut can release it.
 * The server starts once for the class, and its URL is published in the "ralronia.server.url"
 * system property before any test runs.
 */
package com.ralronia.app.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.CallPeer
import com.ralronia.app.MainActivity
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.awaitMain
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.shareSessionWithRealtime
import com.ralronia.app.data.WebRtcClient
import com.ralronia.stubserver.StubServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.webrtc.MediaStreamTrack
import java.util.UUID

/** The app's user signed in through the view model, with a front and a back camera and the call permissions; [CallPeer] calls it. */
internal fun signInWithPeer(url: String): CallPeer {
    // The cast holds only in tests run with @Config(application = RalroNiaApplication::class); the
    // class default is a plain Application.
    val context = ApplicationProvider.getApplicationContext<RalroNiaApplication>()
    val vm = context.appViewModel
    // Each call gives "u" plus eight characters of a random UUID, so the app's user and the peer
    // get different names on the shared server.
    fun name() = "u" + UUID.randomUUID().toString().take(8)
    shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    val front = ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
    // Both facings are registered so the switch-camera step has a lens of the other facing to move
    // to.
    shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", front)
    val back = ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
    shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("1", back)
    // Registration waits until the server's settings report the "open" mode.
    awaitMain("registration settings") { vm.state.value.registrationSettings.registration_mode == "open" }
    // The empty callback ignores the outcome; success is read from the state polled next.
    vm.register("", "", name(), "Callee", "password123") {}
    // A non-null me is required because rungInTheApp reads me!!.id right away.
    awaitMain("login") { vm.state.value.loggedIn && vm.state.value.me != null }
    shareSessionWithRealtime(vm.sessionStore)
    // The peer below is created only once the app user's call socket reports connected.
    awaitMain("calls socket") { RealtimeManager.callConnected.value }
    return CallPeer(url, context, name())
}

/**
 * Every test overrides the plain Application default with RalroNiaApplication, which is why logOut
 * checks the type before touching vm.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallsTest {
    /**
     * No content is set through the rule; the hierarchy comes from the activity each test
     * launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    companion object {
        // One server serves every test in the class, and users registered by earlier tests stay on
        // it.
        private val server = StubServer()
        private lateinit var url: String

        @JvmStatic @BeforeClass fun startServer() {
            url = server.start()
            System.setProperty("ralronia.server.url", url)
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * A cast on each read, so it throws ClassCastException in a test left on the plain
     * Application.
     */
    private val vm get() = (context as RalroNiaApplication).appViewModel
    private var peer: CallPeer? = null

    @After
    fun logOut() {
        // The peer's WebRtc is released before the app's user logs out; ?. skips it when no peer
        // was made.
        peer?.webRtc?.release()
        if (context is RalroNiaApplication) vm.logout()
    }

    /** The app's user signed in through the view model, with a front and a back camera and the call permissions; the peer calls it. */
    private fun signedInWithPeer() = signInWithPeer(url).also { peer = it }

    private fun waitForText(text: String) =
        awaitMain(text) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * With shown = false the wait ends once no node has the description, which is how the tests
     * see a screen go away.
     */
    private fun waitForDescription(description: String, shown: Boolean = true) = awaitMain(description) {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() == shown
    }

    /** The call screen's buttons that carry no label, in order: decline and answer; …, switch camera and hang up. */
    private fun unlabelledCallButtons() = compose.onAllNodes(
        SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
            hasAnySibling(hasContentDescription("Свернуть звонок")),
    )

    /**
     * peer.poll() runs on every pass; the wait ends only when the view model's phase is
     * "connected" and the peer reports connected as well.
     */
    private fun awaitConnected(peer: CallPeer) =
        awaitMain("both ends connected") { peer.poll(); vm.state.value.call?.phase == "connected" && peer.connected }

    /**
     * Reads WebRtcClient's private field of that name by reflection and reports whether the track
     * is enabled; a renamed field makes getDeclaredField throw NoSuchFieldException.
     */
    private fun track(name: String) =
        (WebRtcClient::class.java.getDeclaredField(name).apply { isAccessible = true }.get(vm.webRtc) as MediaStreamTrack).enabled()

    /** MainActivity with the app's user signed in, until the peer's call of [kind] rings with [ringing]. */
    private fun rungInTheApp(kind: String, ringing: String, then: (CallPeer) -> Unit) {
        // The user is signed in before the activity launches, so MainActivity starts on a
        // signed-in session.
        val peer = signedInWithPeer()
        ActivityScenario.launch(MainActivity::class.java).use {
            peer.call(vm.state.value.me!!.id, kind)
            waitForText(ringing)
            waitForText(peer.username)
            then(peer)
        }
    }

    /**
     * Answers, then checks each control against the view model's WebRtc, its tracks and the
     * AudioManager, minimizes and restores, and hangs up.
     */
    @Test
    @Config(application = RalroNiaApplication::class)
    fun incomingVideoCallRingsInTheAppIsAnsweredControlledMinimizedAndHungUp() {
        rungInTheApp("video", "Входящий видеозвонок") { peer ->
            unlabelledCallButtons()[1].performClick()
            awaitConnected(peer)

            // Counted from the end at click time: with four unlabelled buttons, size − 2 is index
            // 2, the switch-camera button.
            unlabelledCallButtons().let { it[it.fetchSemanticsNodes().size - 2] }.performClick()
            awaitMain("back camera") { !vm.webRtc.currentCameraIsFront }
            compose.onNodeWithContentDescription("Микрофон").performClick()
            awaitMain("microphone off") { !track("audioTrack") }
            compose.onNodeWithContentDescription("Камера").performClick()
            awaitMain("camera off") { !track("videoTrack") }
            compose.onNodeWithContentDescription("Динамик").performClick()
            awaitMain("speaker off") { !context.getSystemService(AudioManager::class.java)!!.isSpeakerphoneOn }

            // Minimized, the call shrinks to the mini window; a tap on it brings the full screen back.
            compose.onNodeWithContentDescription("Свернуть звонок").performClick()
            waitForDescription("Микрофон", shown = false)
            // The click goes to the clickable parent whose child is described "Завершить", the
            // mini window itself.
            compose.onNode(hasClickAction() and hasAnyChild(hasContentDescription("Завершить"))).performClick()
            waitForDescription("Микрофон")

            unlabelledCallButtons().let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
            // The peer is polled until it has recorded an end of the call; exactly one reason,
            // "ended", must arrive.
            awaitMain("the peer told") { peer.poll(); peer.ended.isNotEmpty() }
            assertEquals(listOf("ended"), peer.ended)
            waitForDescription("Свернуть звонок", shown = false)
        }
    }

    @Test
    @Config(application = RalroNiaApplication::class)
    fun declinedInTheAppTheCallerHearsDeclined() {
        rungInTheApp("audio", "Входящий звонок") { peer ->
            unlabelledCallButtons()[0].performClick()
            awaitMain("the peer told") { peer.poll(); peer.ended.isNotEmpty() }
            assertEquals(listOf("declined"), peer.ended)
        }
    }

    @Test
    @Config(application = RalroNiaApplication::class)
    fun refusedMicrophoneClosesTheCallWithItsMessage() {
        val peer = signedInWithPeer()
        // Denied after signInWithPeer granted it, so starting the call has to ask again.
        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            vm.startCall(ChatPeerDto(peer.id, peer.username, peer.username), "audio")
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            waitForText("Запрос доступа к микрофону")
            // Beyond the prompt text, the test waits until the activity has actually issued the
            // request.
            awaitMain("the microphone asked for") { shadowOf(activity).lastRequestedPermission != null }
            val request = shadowOf(activity).lastRequestedPermission
            // Answers as a user refusing everything: one PERMISSION_DENIED per requested
            // permission, under the request's own code.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            waitForText("Для звонка нужен доступ к микрофону")
            assertEquals(null, vm.state.value.call)
        }
    }
}
