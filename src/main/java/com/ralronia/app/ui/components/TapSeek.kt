/*
 * Suspends inside a pointer input block to detect taps, and seeks to the tapped fraction through
 * SeekByPointer.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.tapSeek(state: State<VoicePlaybackState>) {
    detectTapGestures(onTap = SeekByPointer(this, state))
}
