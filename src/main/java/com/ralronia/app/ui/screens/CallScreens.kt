/*
 * Builds the voice and video call screen from a CallUiState, using small pure helpers that turn
 * the call's phase, kind and network quality into status text, permission lists and signal bars.
 * Every user action leaves through the callbacks passed in; the screen changes no call state
 * itself. Side effects are kept in keyed effects: a lifecycle observer reports visibility to
 * RealtimeManager with its own token, a looping ringtone plays while an incoming call rings, an
 * outgoing call in the permission phase asks for permissions at once, and a one-second clock
 * refreshes the connected time. Local state holds only control visibility, which video fills the
 * screen, and the encryption dialog.
 */
package com.ralronia.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.ralronia.app.data.CallUiState
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.ui.components.LocalCallPip
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer
import kotlinx.coroutines.delay

/**
 * Red marks hang-up, decline and a single weak signal bar, green marks answer, and the translucent
 * white is the avatar backdrop and the resting colour of the round buttons.
 */
private val CallRed = Color(0xFFE5484D)
private val CallGreen = Color(0xFF30A46C)
private val CallGlass = Color.White.copy(alpha = 0.18f)

/** The permissions a call of this kind needs: the microphone, and the camera for video. */
internal fun callPermissions(kind: String): Array<String> =
    if (kind == "video") arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    else arrayOf(Manifest.permission.RECORD_AUDIO)

/**
 * True only if every permission for the kind is already held. askPermissions uses this to report
 * success without opening the system dialog.
 */
private fun callPermissionsGranted(context: Context, kind: String) = callPermissions(kind).all {
    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
}

/** The line under the peer's name for each phase; connected calls show their running time. */
private fun callStatusText(call: CallUiState, nowMillis: Long): String = when (call.phase) {
    "permission" -> "Запрос доступа к микрофону"
    "preparing" -> "Подготовка звонка…"
    "ringing" -> if (call.direction == "incoming") {
        // Only incoming ringing calls tell voice from video. Outgoing ringing shows the same
        // calling text for both kinds.
        if (call.kind == "video") "Входящий видеозвонок" else "Входящий звонок"
    } else "Вызов…"
    "connecting" -> "Соединение…"
    "reconnecting" -> "Переподключение…"
    "connected" -> call.connectedAtMillis?.let { formatCallDuration(nowMillis - it) } ?: "Соединено"
    "declined" -> "Звонок отклонён"
    "missed" -> "Пропущенный звонок"
    "failed" -> "Не удалось соединиться"
    else -> "Звонок завершён"
}

/**
 * Formats elapsed time as minutes and seconds without wrapping into hours. For example, 125400 ms
 * gives 125 s, which shows as "2:05", and 3725 s shows as "62:05".
 */
private fun formatCallDuration(millis: Long): String {
    // A negative span, where now is earlier than connectedAtMillis, is clamped to 0 and shows as
    // "0:00".
    val seconds = (millis / 1000).coerceAtLeast(0)
    return "%d:%02d".format(seconds / 60, seconds % 60)
}

/** Bars lit for each reported network quality; "unknown" shows none. */
private fun networkStrength(quality: String): Int = when (quality) {
    "good" -> 4
    "medium" -> 2
    "poor" -> 1
    else -> 0
}

/**
 * The voice and video call screen: the peer and the call's status (or the video feeds while a
 * video call is live), the encryption emoji, the network quality, and the controls of each phase:
 * answer or decline while an incoming call rings, mute, speaker, camera, camera switch and hang-up
 * otherwise. In a picture-in-picture window (LocalCallPip) only the video and a hang-up button
 * stay. The permission phase asks for the microphone (and camera) and reports the answer.
 */
@Composable
fun CallScreen(
    call: CallUiState,
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    onDecline: () -> Unit,
    onEnd: () -> Unit,
    onMinimize: () -> Unit,
    onToggleMute: () -> Unit,
    onToggleCamera: () -> Unit,
    onToggleSpeaker: () -> Unit,
    onSwitchCamera: () -> Unit,
    onBindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    onUnbindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
) {
    // Fixed composable contents used for several icon buttons and for the dialog's title and
    // confirm text.
    val singletons = `ComposableSingletons$CallScreenKt`
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // True while the screen is drawn inside a picture-in-picture window. It hides the header
    // extras, the top bar and all buttons but hang-up.
    val pipLike = LocalCallPip.current
    // Flipped by taps through CallScreenTapToggle, which also receives pipLike. It hides the
    // header and controls during live video.
    val controlsVisible = remember { mutableStateOf(true) }
    // True puts the local camera full screen and the remote feed in the small preview; tapping the
    // preview swaps them.
    val localIsPrimary = remember { mutableStateOf(false) }
    val encryptionInfo = remember { mutableStateOf(false) }
    // The permission launcher is registered once, so these wrappers let its result call the newest
    // callbacks even if the caller passes new lambdas.
    val granted by rememberUpdatedState(onPermissionsGranted)
    val denied by rememberUpdatedState(onPermissionsDenied)
    // An empty result, as when the request is cancelled, counts as denied, and so does any single
    // refusal. For a video call, a microphone grant with a camera refusal is reported as denied.
    val permissionRequest = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.isNotEmpty() && grants.values.all { it }) granted() else denied()
    }
    // Rebuilt only when the call kind changes, so a voice call turning into a video call asks for
    // the camera too. It serves both the answer button and the automatic outgoing request.
    val askPermissions = remember(call.kind) {
        {
            if (callPermissionsGranted(context, call.kind)) granted()
            else permissionRequest.launch(callPermissions(call.kind))
        }
    }

    // The realtime layer counts the call screen as visible while this surface is started.
    DisposableEffect(lifecycleOwner) {
        // A fresh identity object for each run of the effect. It is sent with every visibility
        // report and handed to the disposable.
        val token = Any()
        // Reports visible for STARTED and RESUMED, and not visible after ON_STOP. Adding the
        // observer replays events up to the current state, so the first report arrives at once.
        val observer = LifecycleEventObserver { owner, _ ->
            RealtimeManager.setCallSurfaceVisible(token, owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's disposal step, which runs when the lifecycle owner changes or
        // the screen leaves composition.
        CallScreenVisibilityDisposable(lifecycleOwner, observer, token)
    }
    // An incoming call rings with the default ringtone while this screen shows it.
    val ringing = call.phase == "ringing" && call.direction == "incoming"
    // Keyed on ringing, so the ringtone starts when an incoming call begins to ring, and its
    // disposal runs once the phase or direction changes or the screen closes.
    DisposableEffect(ringing) {
        // A failed create (null) or a thrown error leaves player null, so the screen still works
        // without sound.
        val player = if (ringing) runCatching {
            MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI)?.apply { isLooping = true; start() }
        }.getOrNull() else null
        // Gets the effect scope and the possibly null player, and is returned as this effect's
        // disposal step.
        CallAudioCuesDisposable(this, player)
    }
    // An outgoing call asks for its permissions as soon as it shows.
    LaunchedEffect(call.callId, call.phase) {
        // Only outgoing calls ask on their own. An incoming call asks when the user presses
        // answer. The key on callId and phase re-runs this for each new call or phase.
        if (call.phase == "permission" && call.direction == "outgoing") askPermissions()
    }
    // Current time, refreshed every second only while connected, so the duration text recomposes,
    // for example from "0:59" to "1:00".
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(call.phase) {
        // The condition reads the call captured when the effect started, so the loop does not end
        // by itself. It is cancelled when the phase key changes.
        while (call.phase == "connected") { now.longValue = System.currentTimeMillis(); delay(1000) }
    }

    // Video is shown only for a video call that is connected or reconnecting. Before that, even a
    // video call shows the avatar layout.
    val liveVideo = call.kind == "video" && call.phase in setOf("connected", "reconnecting")
    // The tap detector is keyed on pipLike so it restarts with the new value when the window
    // enters or leaves picture-in-picture.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(pipLike) { detectTapGestures(onTap = CallScreenTapToggle(pipLike, controlsVisible)) }
    ) {
        if (liveVideo) {
            // Shows the local camera full screen only when the user swapped, the camera is on and
            // the screen is not in picture-in-picture; in every other case it shows the remote
            // feed. Only the local view is mirrored.
            CallVideoRenderer(
                isLocal = localIsPrimary.value && call.cameraEnabled && !pipLike,
                mirror = localIsPrimary.value && call.cameraEnabled && !pipLike,
                modifier = Modifier.fillMaxSize(),
                onBindRenderer = onBindRenderer,
                onUnbindRenderer = onUnbindRenderer,
            )
            // The small preview exists only with the camera on and outside picture-in-picture. It
            // receives localIsPrimary and the same bind and unbind callbacks as the main view.
            if (call.cameraEnabled && !pipLike) Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 72.dp, end = 16.dp)
                    .size(width = 108.dp, height = 152.dp)
                    .clip(RoundedCornerShape(28.dp))
                    .clickable { localIsPrimary.value = !localIsPrimary.value },
                content = { VideoRendererContent(onBindRenderer, onUnbindRenderer, localIsPrimary)() },
            )
        }
        // Without live video the name and status always show. During live video they show only
        // while the controls are visible and not in picture-in-picture, and they sit higher (16dp
        // instead of 96dp).
        if (!liveVideo || (controlsVisible.value && !pipLike)) Column(
            Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(top = if (liveVideo) 16.dp else 96.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val peer = call.peer
            // The avatar circle appears only in the non-video layout and never in
            // picture-in-picture.
            if (!liveVideo && !pipLike) {
                Box(Modifier.size(112.dp).clip(CircleShape).background(CallGlass), contentAlignment = Alignment.Center) {
                    // Loads the avatar when its URL is not blank. Otherwise it shows the name's
                    // first letter in upper case, or nothing when there is no peer or name.
                    if (!peer?.avatar_url.isNullOrBlank()) AsyncImage(peer?.avatar_url, null, Modifier.fillMaxSize())
                    else Text(peer?.display_name?.take(1)?.uppercase().orEmpty(), color = Color.White, fontSize = 40.sp)
                }
                Spacer(Modifier.height(20.dp))
            }
            // A blank display name falls back to the username, but a null display name or a
            // missing peer gives an empty line.
            Text(
                peer?.display_name?.ifBlank { peer.username } ?: "",
                color = Color.White,
                style = if (pipLike) MaterialTheme.typography.titleSmall else MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
            // Reads now.longValue so the running time recomposes on each clock tick.
            Text(callStatusText(call, now.longValue), color = Color.White.copy(alpha = 0.75f), textAlign = TextAlign.Center)
        }
        // The top bar holds the minimize button, the signal bars and the encryption button, and it
        // is hidden in picture-in-picture and while the controls are toggled off.
        if (controlsVisible.value && !pipLike) {
            Row(Modifier.align(Alignment.TopStart).fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onMinimize, content = singletons.lambda_4)
                Spacer(Modifier.weight(1f))
                // "good" gives 4 bars, "medium" 2, "poor" 1, and anything else 0, which draws no
                // indicator.
                val strength = networkStrength(call.networkQuality)
                if (strength > 0) {
                    // A single bar is drawn red. The draw lambda is remembered per strength and
                    // reads the tint through this state.
                    val tint = rememberUpdatedState(if (strength == 1) CallRed else Color.White)
                    Canvas(Modifier.size(18.dp, 14.dp), onDraw = remember(strength) { CallNetworkQualityBars(strength, tint) })
                }
                // The encryption button appears only when the call has verification emoji, and it
                // opens the dialog below.
                if (call.verificationEmoji.isNotBlank()) {
                    TextButton(onClick = { encryptionInfo.value = true }, content = singletons.lambda_3)
                }
            }
        }
        // The bottom row stays in picture-in-picture even while controls are hidden, because it
        // then holds the only hang-up button.
        if (controlsVisible.value || pipLike) {
            Row(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = if (pipLike) 8.dp else 48.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Buttons are 40dp in picture-in-picture and 64dp otherwise. Answer and decline
                // use a fixed 72dp.
                val size = if (pipLike) 40.dp else 64.dp
                when {
                    // Picture-in-picture keeps hang-up alone, whatever the phase.
                    pipLike -> CallRoundButton(onEnd, CallRed, size, content = { CompactCallButtonContent(singletons.lambda_8)() })
                    // An incoming ringing call offers only decline and answer. Answer runs
                    // askPermissions, so it reports through onPermissionsGranted or
                    // onPermissionsDenied rather than a dedicated accept callback.
                    call.phase == "ringing" && call.direction == "incoming" -> {
                        CallRoundButton(onDecline, CallRed, 72.dp, content = singletons.lambda_5)
                        CallRoundButton(askPermissions, CallGreen, 72.dp, content = singletons.lambda_6)
                    }
                    else -> {
                        // A white background marks a toggle in its non-default state: muted,
                        // speaker on, or, for the camera below, camera off.
                        CallRoundButton(onToggleMute, if (call.muted) Color.White else CallGlass, size, content = { MicToggleContent(call)() })
                        CallRoundButton(onToggleSpeaker, if (call.speakerEnabled) Color.White else CallGlass, size, content = { SpeakerToggleContent(call)() })
                        if (call.kind == "video") {
                            CallRoundButton(onToggleCamera, if (call.cameraEnabled) CallGlass else Color.White, size, content = { CameraToggleContent(call)() })
                            // The camera toggle and the camera switch appear only for video calls;
                            // voice calls get mute, speaker and hang-up.
                            CallRoundButton(onSwitchCamera, CallGlass, size, content = singletons.lambda_7)
                        }
                        CallRoundButton(onEnd, CallRed, size, content = singletons.lambda_8)
                    }
                }
            }
        }
    }
    // The dialog is composed after the Box, so it opens over the call. Dismissing it and the
    // confirm button both run the same close action.
    if (encryptionInfo.value) {
        val close = { encryptionInfo.value = false }
        AlertDialog(
            onDismissRequest = close,
            confirmButton = { TextButton(onClick = close, content = singletons.lambda_1) },
            title = singletons.lambda_2,
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Shows the verification emoji large so both parties can compare them.
                    Text(call.verificationEmoji, fontSize = 32.sp, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(12.dp))
                    Text("Звонок зашифрован. Если у собеседника те же эмодзи, соединение защищено.")
                }
            },
        )
    }
}
