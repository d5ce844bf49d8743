/*
 * Composable content that fills its slot with a mirrored call video renderer clipped to 28dp
 * rounded corners and passes the bind and unbind callbacks through unchanged. Because it reads
 * localIsPrimary.value inside invoke, a change to that state recomposes this content and rebinds
 * it to the other side.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer

internal class VideoRendererContent(
    private val onBindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    private val onUnbindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    private val localIsPrimary: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CallVideoRenderer(
            isLocal = !localIsPrimary.value,
            mirror = true,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(28.dp)),
            onBindRenderer = onBindRenderer,
            onUnbindRenderer = onUnbindRenderer,
        )
    }
}
