/*
 * Picks one of three views of an ongoing call over the home screen: the full CallScreen, a
 * floating mini window, or a tab at the right edge. Seven remembered states drive the choice and
 * the window's place, and they are handed by reference to helpers rather than copied.
 * homeScreenMiniPosition gets the call id, size and position states, MiniSizeTracker gets them
 * from each layout pass of the mini window, and detectMiniDrag gets them together with miniHidden
 * inside the window's pointer handler. On each recomposition the parent is measured in pixels, the
 * position helper runs, and then the first matching branch is drawn.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CallUiState
import com.ralronia.app.ui.components.LocalCallPip
import androidx.compose.ui.res.painterResource
import com.ralronia.app.R
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer
import kotlinx.coroutines.CoroutineScope

/**
 * The call over HomeScreen: the full call screen, or, once minimized, a small window that can be
 * dragged, snaps to a side edge, hides when dropped at the bottom (leaving a tab at the edge that
 * brings the call back) and restores the full screen on a tap.
 */
@Composable
fun CallOverlay(
    call: CallUiState,
    miniScope: CoroutineScope,
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    onDecline: () -> Unit,
    onEnd: () -> Unit,
    onToggleMute: () -> Unit,
    onToggleCamera: () -> Unit,
    onToggleSpeaker: () -> Unit,
    onSwitchCamera: () -> Unit,
    onBindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    onUnbindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
) {
    // False shows the full screen. SetCallMinimizedTrue sets it from the call screen's minimize
    // action, and it is also passed to the restore and tab actions.
    val callMinimized = remember { mutableStateOf(false) }
    // Only consulted once the call is minimized. True swaps the mini window for the edge tab,
    // whose click action receives both this flag and callMinimized.
    val miniHidden = remember { mutableStateOf(false) }
    // Starts null and is passed with call.callId to homeScreenMiniPosition, so the position state
    // can be tied to one call.
    val miniPositionCallId = remember { mutableStateOf<Long?>(null) }
    // Pixel offsets of the mini window, turned into its offset by HomeScreenMiniOffset and also
    // given to the size tracker and the drag handler.
    val miniX = remember { mutableStateOf(0f) }
    val miniY = remember { mutableStateOf(0f) }
    // Measured size of the mini window in pixels. Both start at 0 until MiniSizeTracker, run from
    // onGloballyPositioned after layout, fills them in.
    val miniWidthPx = remember { mutableIntStateOf(0) }
    val miniHeightPx = remember { mutableIntStateOf(0) }
    // The box fills the screen, so its constraints give the parent's size in whole pixels, which
    // bounds the window and keys the drag handler.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val parentWidthPx = constraints.maxWidth
        val parentHeightPx = constraints.maxHeight
        val density = LocalDensity.current
        // The dp margins are converted with the current density. For example, at density 2.0 the
        // edge margin is 24 px and the top offset is 144 px.
        val miniEdgePx = with(density) { 12.dp.toPx() }
        val miniTopPx = with(density) { 72.dp.toPx() }
        // Runs on every recomposition, before a branch is chosen, so its placement work also
        // happens while the full screen is shown.
        homeScreenMiniPosition(
            call.callId, parentWidthPx, density, miniEdgePx, miniTopPx,
            callMinimized, miniPositionCallId, miniWidthPx, miniX, miniY,
        )
        // Branches are checked in order. The full screen wins whenever the call isn't minimized or
        // a picture-in-picture window is showing. The mini window shows only when it is minimized
        // and not hidden, and the tab shows otherwise.
        when {
            // A picture-in-picture window shows the call itself, minimized or not.
            !callMinimized.value || LocalCallPip.current -> CallScreen(
                call = call,
                onPermissionsGranted = onPermissionsGranted,
                onPermissionsDenied = onPermissionsDenied,
                onDecline = onDecline,
                onEnd = onEnd,
                onMinimize = remember(callMinimized) { SetCallMinimizedTrue(callMinimized) },
                onToggleMute = onToggleMute,
                onToggleCamera = onToggleCamera,
                onToggleSpeaker = onToggleSpeaker,
                onSwitchCamera = onSwitchCamera,
                onBindRenderer = onBindRenderer,
                onUnbindRenderer = onUnbindRenderer,
            )
            // The modifier order matters: the offset moves the window before its size is reported,
            // and the pointer handler is keyed on the parent size, so a resize (for example a
            // rotation) restarts the gesture with the new bounds.
            !miniHidden.value -> CallMiniWindow(
                call = call,
                onRestore = remember(callMinimized) { HomeScreenRestoreCall(callMinimized) },
                onEnd = onEnd,
                onBindRenderer = onBindRenderer,
                onUnbindRenderer = onUnbindRenderer,
                modifier = Modifier
                    .offset(HomeScreenMiniOffset(miniX, miniY))
                    .onGloballyPositioned(MiniSizeTracker(parentWidthPx, parentHeightPx, miniWidthPx, miniHeightPx, miniX, miniY))
                    .pointerInput(parentWidthPx, parentHeightPx) {
                        // Runs inside the pointer-input scope. It gets miniScope, a coroutine
                        // scope from outside, alongside the shared size, position and hidden
                        // states.
                        detectMiniDrag(
                            parentWidthPx, parentHeightPx, density, miniEdgePx, miniScope,
                            miniWidthPx, miniY, miniHeightPx, miniHidden, miniX,
                        )
                    },
            )
            else -> Box(
                Modifier
                    .align(Alignment.CenterEnd)
                    .clip(RoundedCornerShape(topStart = 16.dp, bottomStart = 16.dp))
                    .background(Color(0xFF30A46C))
                    .clickable(onClick = remember(miniHidden, callMinimized) { HomeScreenHideMiniCall(miniHidden, callMinimized) })
                    .padding(10.dp),
            ) { Icon(painterResource(R.drawable.lynx_call_solar), "Вернуться к звонку", tint = Color.White) }
        }
    }
}
