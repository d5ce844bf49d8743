package com.ralronia.app.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralronia.app.AppViewModel
import com.ralronia.app.data.CallUiState

/**
 * CallActivity's screen for ringing, voice and finished calls. Once the call is gone it shows the
 * status the view model left (declined, missed…) until the activity closes.
 */
@Composable
fun VoiceCallScreen(call: CallUiState?, vm: AppViewModel) {
    if (call != null) CallActivityCallScreen(call, vm)
    else {
        val state by vm.state.collectAsState()
        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Text(state.message.orEmpty(), color = Color.White, textAlign = TextAlign.Center)
        }
    }
}

/** CallActivity's screen for a live video call. */
@Composable
fun VideoCallScreen(call: CallUiState, vm: AppViewModel) = CallActivityCallScreen(call, vm)

/** The call screen with the view model's call actions; minimizing moves the call's task to the back. */
@Composable
private fun CallActivityCallScreen(call: CallUiState, vm: AppViewModel) {
    val activity = LocalContext.current as? Activity
    CallScreen(
        call = call,
        onPermissionsGranted = vm::onCallPermissionsGranted,
        onPermissionsDenied = vm::onCallPermissionsDenied,
        onDecline = vm::declineIncomingCall,
        onEnd = vm::endCall,
        onMinimize = { activity?.moveTaskToBack(true) },
        onToggleMute = vm::toggleCallMute,
        onToggleCamera = vm::toggleCallCamera,
        onToggleSpeaker = vm::toggleCallSpeaker,
        onSwitchCamera = vm::switchCallCamera,
        onBindRenderer = vm::bindCallRenderer,
        onUnbindRenderer = vm::unbindCallRenderer,
    )
}
