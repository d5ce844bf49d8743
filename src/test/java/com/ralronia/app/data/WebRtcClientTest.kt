/*
 * Connects two WebRtcClient instances in one process. Each End listener passes local ICE
 * candidates straight to the other client, taking the place of a signaling server. Before prepare,
 * the test grants the microphone and camera permissions and registers a front camera with
 * Robolectric. It then chains offer, answer and applyAnswer through callbacks and polls until both
 * ends report connected. Later steps check that call keys are wiped, that muting and the camera
 * switch act on the private tracks, that an offer after closeCall is audio-only, and that release
 * still shuts down the callee's camera thread.
 */
package com.ralronia.app.data

import android.Manifest
import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.webrtc.IceCandidate
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.SurfaceTextureHelper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebRtcClientTest {
    /** One end of the call: hands its ICE candidates to the other end, as signaling would. */
    private class End : WebRtcClient.Listener {
        lateinit var peer: WebRtcClient
        /**
         * Every state is recorded in order; the wait accepts CONNECTED anywhere in the ICE list
         * but checks only the last peer state.
         */
        val iceStates = mutableListOf<PeerConnection.IceConnectionState>()
        val peerStates = mutableListOf<PeerConnection.PeerConnectionState>()
        val errors = mutableListOf<String>()

        override fun onLocalIce(candidate: IceCandidate) = peer.addRemoteIce(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex)
        override fun onConnectionState(state: PeerConnection.IceConnectionState) { iceStates += state }
        override fun onPeerConnectionState(state: PeerConnection.PeerConnectionState) { peerStates += state }
        override fun onError(message: String) { errors += message }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls the condition, draining the main looper between tries so callbacks posted there run,
     * and fails after 10 s.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Reads a private MediaStreamTrack field of the client by reflection, looked up by its field
     * name.
     */
    private fun track(client: WebRtcClient, field: String) =
        WebRtcClient::class.java.getDeclaredField(field).apply { isAccessible = true }.get(client) as MediaStreamTrack

    @Test
    fun callerAndCalleeConnectThroughOfferAnswerAndIce() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val front = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", front)
        val callerEnd = End()
        val calleeEnd = End()
        val caller = WebRtcClient(app, callerEnd)
        val callee = WebRtcClient(app, calleeEnd)
        callerEnd.peer = callee
        calleeEnd.peer = caller
        // Each side prepares a video call, with its own id as localId and the other's as peerId.
        assertTrue(caller.prepare("video", localId = 1, peerId = 2))
        assertTrue(callee.prepare("video", localId = 2, peerId = 1))

        var offer = ""
        // The callee accepts inside the offer callback and the caller applies the answer inside
        // the callee's callback, so the answer can only be applied after the offer exists.
        caller.createOffer { sdp ->
            offer = sdp
            callee.acceptOffer(sdp) { answer -> caller.applyAnswer(answer) }
        }
        // The peer state follows the ICE state on the signalling thread.
        await("both ends connected") {
            PeerConnection.IceConnectionState.CONNECTED in callerEnd.iceStates &&
                PeerConnection.IceConnectionState.CONNECTED in calleeEnd.iceStates &&
                callerEnd.peerStates.lastOrNull() == PeerConnection.PeerConnectionState.CONNECTED &&
                calleeEnd.peerStates.lastOrNull() == PeerConnection.PeerConnectionState.CONNECTED
        }
        // The video offer carries both an audio and a video media section.
        assertTrue(offer.contains("m=audio ") && offer.contains("m=video "))
        assertEquals(emptyList<String>(), callerEnd.errors + calleeEnd.errors)

        // Media keys go to the call's cryptor, which wipes them once set.
        val key = ByteArray(32) { 7 }
        assertTrue(caller.installCallKeys(mapOf("1:audio" to key)))
        assertTrue(key.all { it == 0.toByte() })

        // Muting and switching the camera off disable both tracks, and switching the camera back
        // on must leave the microphone muted.
        caller.setMuted(true)
        caller.setCameraEnabled(false)
        await("muted microphone and camera") { !track(caller, "audioTrack").enabled() && !track(caller, "videoTrack").enabled() }
        caller.setCameraEnabled(true)
        await("camera back on") { track(caller, "videoTrack").enabled() }
        assertFalse(track(caller, "audioTrack").enabled())

        // A voice call offers audio only.
        caller.closeCall()
        // The same client is reused after closeCall for a new call with a different peer id.
        assertTrue(caller.prepare("audio", localId = 1, peerId = 3))
        var voiceOffer = ""
        caller.createOffer { voiceOffer = it }
        await("voice offer") { voiceOffer.isNotEmpty() }
        assertTrue(voiceOffer.contains("m=audio ") && !voiceOffer.contains("m=video"))
        // The callee's camera helper is read now, so its thread can still be checked after
        // release.
        val calleeCamera = WebRtcClient::class.java.getDeclaredField("surfaceTextureHelper").apply { isAccessible = true }.get(callee) as SurfaceTextureHelper
        caller.release()
        callee.release()
        // A released engine still disposes the call that it retires, 3 s on, before its thread quits.
        await("the callee's camera disposed") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); calleeCamera.thread.isShutdown }
    }
}
