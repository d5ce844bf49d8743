package com.ralronia.app.ui.components

import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * One LynxVideoController per uri for as long as the caller stays composed; released when it
 * leaves. autoPlay starts playback (muted autoplay still waits for the view to attach).
 */
@Composable
fun rememberLynxVideo(
    uri: String,
    autoPlay: Boolean = false,
    loop: Boolean = false,
    mute: Boolean = false,
): LynxVideoController {
    val context = LocalContext.current
    val controller = remember(uri) { LynxVideoController(context, uri, loop, mute) }
    LaunchedEffect(controller) { if (autoPlay) controller.autoplay(true) }
    DisposableEffect(controller) { onDispose { controller.release() } }
    return controller
}

/**
 * The controller's video drawn in a TextureView. `playing`, when given, drives playback (a
 * background pause stays until an explicit play); `circular` crops the frame to fill a round view;
 * `controlsVisible` shows a thin progress line along the bottom.
 */
@Composable
fun LynxTextureVideo(
    controller: LynxVideoController,
    modifier: Modifier = Modifier,
    playing: Boolean? = null,
    controlsVisible: Boolean = false,
    circular: Boolean = false,
) {
    LaunchedEffect(controller, playing) { playing?.let { controller.autoplay(it) } }
    DisposableEffect(controller) { onDispose { controller.release() } }
    Box(modifier) {
        AndroidView(
            factory = { TextureView(it).also { view -> controller.attach(view, circular) } },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                controller.attach(view, circular)
                view.keepScreenOn = controller.playing
            },
        )
        if (controlsVisible && controller.prepared && controller.duration > 0) {
            val progress = (controller.position.toFloat() / controller.duration).coerceIn(0f, 1f)
            Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(3.dp).background(Color.White.copy(alpha = 0.3f)))
            Box(Modifier.align(Alignment.BottomStart).fillMaxWidth(progress).height(3.dp).background(Color.White))
        }
    }
}
