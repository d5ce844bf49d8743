/*
 * Renders the call screen inside the app theme from the shared UI state, routing each user action
 * on that screen to the activity's vm, while minimizing just sends the activity's task to the
 * back.
 */
package com.ralronia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.ralronia.app.ui.screens.CallScreen
import com.ralronia.app.ui.theme.RalroNiaTheme

class CallContent(
    private val state: State<AppUiState>,
    private val activity: CallActivity,
) {
    @Composable
    fun Content() {
        RalroNiaTheme {
            // Reading state.value during composition makes this recompose whenever the call
            // changes; while call is null nothing is drawn inside the theme.
            val call = state.value.call
            if (call != null) CallScreen(
                call = call,
                onPermissionsGranted = activity.vm::onCallPermissionsGranted,
                onPermissionsDenied = activity.vm::onCallPermissionsDenied,
                onDecline = activity.vm::declineIncomingCall,
                onEnd = activity.vm::endCall,
                onMinimize = { activity.moveTaskToBack(true) },
                onToggleMute = activity.vm::toggleCallMute,
                onToggleCamera = activity.vm::toggleCallCamera,
                onToggleSpeaker = activity.vm::toggleCallSpeaker,
                onSwitchCamera = activity.vm::switchCallCamera,
                onBindRenderer = activity.vm::bindCallRenderer,
                onUnbindRenderer = activity.vm::unbindCallRenderer,
            )
        }
    }
}
