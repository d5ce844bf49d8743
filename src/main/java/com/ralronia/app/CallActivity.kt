/*
 * Runs the call screen: it shows over the lock screen, handles answer intents, and closes itself
 * when a call ends or never appears. An answer intent fetches the pending offer and hands it to
 * RealtimeManager. It then waits for the shared view-model state to show that call ringing, and
 * checks or requests microphone and camera permissions before calling onCallPermissionsGranted.
 * The Compose content picks the video or voice screen from the call's kind and phase, and its
 * effects decide when to finish. answerCallId ties the permission callback to the call being
 * answered, answerJob lets the startup fallback wait for an answer in progress, and pipMode feeds
 * LocalCallPip.
 */
package com.ralronia.app

import android.Manifest
import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.SessionStore
import com.ralronia.app.realtime.CallPipActions
import com.ralronia.app.realtime.LynxNotifications
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.ui.components.LocalCallPip
import com.ralronia.app.ui.theme.LocknetTheme
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import android.content.Intent

/** Hosts the voice/video call screen; finishes when the call ends or when there is no call. */
class CallActivity : ComponentActivity() {
    /**
     * Read from the application on every access, so this activity works on the same view model the
     * application holds.
     */
    internal val vm: AppViewModel get() = (application as RalroNiaApplication).appViewModel
    /**
     * Set just before the permission request launches and cleared in its callback, so a result can
     * be matched to the call it was asked for.
     */
    private var answerCallId: Long? = null
    private var answerJob: Job? = null
    /**
     * Compose state, so the CompositionLocalProvider below recomposes when picture-in-picture mode
     * changes.
     */
    private val pipMode = mutableStateOf(false)

    private val answerPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            val call = vm.state.value.call
            // A result counts only if the same call is still ringing and every permission was
            // granted. For example, if call 42 has moved to "ended" when the dialog returns,
            // nothing is granted.
            if (call?.callId == answerCallId && call?.phase == "ringing") {
                if (grants.values.all { it }) vm.onCallPermissionsGranted()
            }
            answerCallId = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A black window background matches the black Box the content draws.
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.BLACK))
        callLockscreen(true)
        handleIntent(intent)

        lifecycleScope.launch {
            // Picture-in-picture params are refreshed on each state emission that has a call, so
            // the actions track the current call; emissions without a call leave them unchanged.
            vm.state.collect { s ->
                if (s.call != null) {
                    setPictureInPictureParams(
                        android.app.PictureInPictureParams.Builder()
                            .setAspectRatio(android.util.Rational(3, 4))
                            .setActions(com.ralronia.app.realtime.CallPipActions.create(this@CallActivity))
                            .build()
                    )
                }
            }
        }

        setContent {
            val state by vm.state.collectAsState()
            var ended by remember { mutableStateOf(false) }
            LaunchedEffect(state.call) {
                val c = state.call
                // For these terminal phases the screen stays up 1200 ms, then finishes.
                if (c != null && c.phase in setOf("failed", "ended", "declined", "missed")) {
                    // ended is remembered across restarts of this effect, so a later emission
                    // where the call is gone but a message is set takes the shorter 600 ms branch.
                    ended = true; delay(1200); finish()
                } else if (c == null && state.message != null && ended) {
                    delay(600); finish()
                } else if (c == null && intent.getBooleanExtra(EXTRA_ANSWER, false).not() &&
                    state.message == null && state.call == null) {
                    // no active call and nothing pending — just close.
                    finish()
                }
            }
            // If nothing ever started (e.g. opened with no call), close quickly.
            LaunchedEffect(Unit) {
                // Fallback if neither call nor status appears within 2500 ms of opening, or by the
                // end of an answer still in progress then.
                delay(2500)
                // The loop rereads answerJob after each join, because a new intent can replace the
                // job while this one waits.
                while (answerJob?.isActive == true) answerJob?.join()
                // State is read fresh after the waits, not from the snapshot taken when the effect
                // started.
                if (vm.state.value.call == null && vm.state.value.message == null) finish()
            }
            CompositionLocalProvider(LocalCallPip provides pipMode.value) {
                LocknetTheme {
                    Box(Modifier.fillMaxSize().background(Color.Black)) {
                        val call = state.call
                        // Only connected or reconnecting video calls get the video screen; ringing
                        // video calls and a null call use the voice screen.
                        if (call?.kind == "video" && call.phase in setOf("connected", "reconnecting")) {
                            com.ralronia.app.ui.screens.VideoCallScreen(call, vm)
                        } else {
                            com.ralronia.app.ui.screens.VoiceCallScreen(call, vm)
                        }
                    }
                }
            }
        }
    }

    /**
     * API 27 and later use the activity methods; older versions add or clear the same two window
     * flags.
     */
    internal fun callLockscreen(on: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(on); setTurnScreenOn(on)
        } else {
            @Suppress("DEPRECATION")
            if (on) window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            else window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /**
     * setIntent is needed because the composition reads EXTRA_ANSWER from intent, which must
     * reflect the latest one.
     */
    override fun onNewIntent(intent: Intent) { super.onNewIntent(intent); setIntent(intent); handleIntent(intent) }

    private fun handleIntent(intent: Intent) {
        // Runs on every intent, whether or not it asks to answer.
        RealtimeManager.start()
        if (intent.getBooleanExtra(EXTRA_ANSWER, false)) {
            val callId = intent.getLongExtra("call_id", -1L)
            // -1 marks a missing call_id; any id at or below zero is ignored.
            if (callId > 0) {
                // A newer answer intent cancels the earlier attempt, so only the latest call id
                // proceeds.
                answerJob?.cancel()
                answerJob = lifecycleScope.launch {
                    val offer = runCatching {
                        ApiFactory.createRaw(SessionStore(applicationContext)).pendingCall().body()
                    }.getOrNull()
                    // A failed fetch, an empty body or a different pending call clears that call's
                    // notification and closes the screen.
                    if (offer == null || offer.call_id != callId) {
                        LynxNotifications.clearCall(applicationContext, callId)
                        finish(); return@launch
                    }
                    RealtimeManager.receiveIncoming(offer)
                    // Waits up to 10 000 ms for the state to show this call. On timeout nothing is
                    // answered, and the opening fallback closes a screen left with no call.
                    val ringing = withTimeoutOrNull(10_000) {
                        vm.state.first { it.call?.callId == callId }.call
                    }
                    // The call must still be ringing; if it connected or ended during the wait,
                    // nothing is answered.
                    if (ringing == null || ringing.callId != callId || ringing.phase != "ringing") return@launch
                    // Video calls also need the camera; voice calls need only RECORD_AUDIO.
                    val perms = if (ringing.kind == "video")
                        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                    else arrayOf(Manifest.permission.RECORD_AUDIO)
                    val grantedNow = perms.all {
                        ContextCompat.checkSelfPermission(this@CallActivity, it) == PackageManager.PERMISSION_GRANTED
                    }
                    if (grantedNow) vm.onCallPermissionsGranted()
                    else { answerCallId = callId; answerPermissions.launch(perms) }
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPip: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPip, newConfig)
        // Pushes the new mode into Compose state so the call screens see it through LocalCallPip.
        pipMode.value = isInPip
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Picture-in-picture starts automatically only for connected or reconnecting video calls
        // not already in it; runCatching discards any exception from entering it.
        if (vm.state.value.call?.kind == "video" && vm.state.value.call?.phase in setOf("connected", "reconnecting") && !isInPictureInPictureMode) runCatching {
            enterPictureInPictureMode(
                android.app.PictureInPictureParams.Builder()
                    .setAspectRatio(android.util.Rational(3, 4))
                    .setActions(com.ralronia.app.realtime.CallPipActions.create(this))
                    .build()
            )
        }
    }

    companion object {
        /**
         * Read both in handleIntent and in the composition's close check, so an answer intent is
         * not closed at once for lacking a call.
         */
        const val EXTRA_ANSWER = "lynx.answer_call"
    }
}
