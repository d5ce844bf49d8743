package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CallUiState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer

/** The icon of a call toggle: onIcon with activeTint while active, offIcon with inactiveTint otherwise. */
@Composable
internal fun CallToggleIcon(
    active: Boolean,
    onIcon: ImageVector,
    offIcon: ImageVector,
    activeTint: Color,
    inactiveTint: Color,
    description: String,
) {
    Icon(if (active) onIcon else offIcon, contentDescription = description, tint = if (active) activeTint else inactiveTint)
}

/** A round call button of the given size and colour around its icon. */
@Composable
internal fun CallRoundButton(
    onClick: () -> Unit,
    color: Color,
    size: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(color)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/**
 * A WebRTC video view bound to the local (isLocal) or remote track while it is composed. A change
 * of isLocal makes a new view, so the old one is unbound from its track first.
 */
@Composable
internal fun CallVideoRenderer(
    isLocal: Boolean,
    mirror: Boolean,
    modifier: Modifier = Modifier,
    onBindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    onUnbindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
) {
    key(isLocal) {
        AndroidView(
            factory = { context ->
                VideoTextureViewRenderer(context).also { renderer ->
                    renderer.setMirror(mirror)
                    onBindRenderer(renderer, isLocal)
                }
            },
            modifier = modifier,
            update = CallVideoRendererNoOp,
            onRelease = { renderer -> onUnbindRenderer(renderer, isLocal) },
        )
    }
}

/**
 * The minimized call: the remote video of a live video call, or the peer's name and the call's
 * status, with a hang-up button. A tap restores the full call screen.
 */
@Composable
internal fun CallMiniWindow(
    call: CallUiState,
    onRestore: () -> Unit,
    onEnd: () -> Unit,
    onBindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    onUnbindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val singletons = `ComposableSingletons$CallMiniWindowKt`
    val liveVideo = call.kind == "video" && call.phase in setOf("connected", "reconnecting")
    Box(
        modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color(0xFF1C1C1E))
            .clickable(onClick = onRestore),
    ) {
        if (liveVideo) {
            Box(Modifier.size(width = 120.dp, height = 168.dp)) {
                CallVideoRenderer(false, false, Modifier.fillMaxSize(), onBindRenderer, onUnbindRenderer)
                CallRoundButton(onEnd, Color(0xFFE5484D), 36.dp, Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp), singletons.lambda_1)
            }
        } else {
            Row(Modifier.padding(10.dp).width(200.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(call.peer?.display_name.orEmpty(), color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(if (call.phase == "connected") "Идёт звонок" else "Соединение…", color = Color.White.copy(alpha = 0.7f), maxLines = 1)
                }
                Spacer(Modifier.width(8.dp))
                CallRoundButton(onEnd, Color(0xFFE5484D), 36.dp, content = singletons.lambda_2)
            }
        }
    }
}
