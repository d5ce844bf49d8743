/*
 * Checks that a call arriving while no activity is shown makes RealtimeService start
 * IncomingCallService, and that answering from its notification connects the call in CallActivity.
 * A stub server is started and its URL set as a system property before the test. The test then
 * gets a peer from signInWithPeer and has it call the signed-in user. It catches the started
 * service intent and runs that service by hand, then polls through awaitMain until the view model
 * and the peer both reach the expected state.
 */
package com.ralronia.app.ui

import android.app.Notification
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralronia.app.CallActivity
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.awaitMain
import com.ralronia.app.realtime.IncomingCallService
import com.ralronia.app.realtime.RealtimeService
import com.ralronia.stubserver.StubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Its own class (so its own JVM): the realtime singletons keep the app's foreground state and the
// last ringing call between the tests of one class.
@RunWith(RobolectricTestRunner::class)
@Config(application = RalroNiaApplication::class)
class IncomingCallServiceTest {
    companion object {
        private val server = StubServer()
        private lateinit var url: String

        /**
         * The URL is kept in a field as well, because signInWithPeer needs it.
         */
        @JvmStatic @BeforeClass fun startServer() {
            url = server.start()
            System.setProperty("ralronia.server.url", url)
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @Test
    fun inTheBackgroundTheCallRingsThroughIncomingCallServiceAndItsAnswerActionConnectsItInCallActivity() {
        val context = ApplicationProvider.getApplicationContext<RalroNiaApplication>()
        val vm = context.appViewModel
        val peer = signInWithPeer(url)
        // No activity is shown: the realtime service hands the ringing call to IncomingCallService.
        val realtime = Robolectric.buildService(RealtimeService::class.java).create()
        peer.call(vm.state.value.me!!.id, "audio")
        lateinit var ring: Intent
        // Drains the shadow's queue of started services until it returns null, keeping the first
        // intent for IncomingCallService.
        awaitMain("incoming call service started") {
            generateSequence { shadowOf(context).nextStartedService }
                .firstOrNull { it.component?.className == IncomingCallService::class.java.name }?.also { ring = it } != null
        }
        // Robolectric does not run a started service by itself, so it is built with the caught
        // intent and given start id 1.
        val ringing = Robolectric.buildService(IncomingCallService::class.java, ring).create().startCommand(0, 1)
        val notification = shadowOf(ringing.get()).lastForegroundNotification
        assertEquals("Входящий звонок", notification.extras.getString(Notification.EXTRA_TEXT))
        // The answer action's pending intent is unwrapped to its saved intent, which launches
        // CallActivity directly.
        val answer = shadowOf(notification.actions.single { it.title.toString() == "Ответить" }.actionIntent).savedIntent
        ActivityScenario.launch<CallActivity>(answer).use {
            // peer.poll() runs on each check, so the peer handles its messages while the app side
            // connects.
            awaitMain("both ends connected") { peer.poll(); vm.state.value.call?.phase == "connected" && peer.connected }
            assertFalse(vm.state.value.call!!.muted)
            peer.finish("end")
            awaitMain("call ended") { vm.state.value.call == null }
        }
        // Services and the peer's WebRTC resources are torn down after the call has ended.
        ringing.destroy()
        realtime.destroy()
        peer.webRtc.release()
    }
}
