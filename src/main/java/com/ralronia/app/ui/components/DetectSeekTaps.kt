/*
 * Installs tap detection on a pointer input area so that each single tap seeks the video in
 * proportion to where along the width it landed.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Suspends for as long as the pointer input scope stays active, and passes that scope to the
 * handler so it reads the area's current width at tap time.
 */
internal suspend fun PointerInputScope.detectSeekTaps(
    duration: Int,
    controller: LynxVideoController,
    position: MutableIntState,
    controls: MutableState<Boolean>,
    interaction: MutableLongState,
) = detectTapGestures(
    onTap = SeekTapHandler(
        scope = this,
        duration = duration,
        controller = controller,
        position = position,
        controls = controls,
        interaction = interaction,
    ),
)
