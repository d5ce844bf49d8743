/*
 * When a long-press drag starts, pauses the story and resets the shared horizontal total, so
 * distance from an earlier drag doesn't count toward the threshold.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import kotlin.jvm.internal.Ref

internal class PauseOnLongPressStart(
    private val paused: MutableState<Boolean>,
    private val dragX: Ref.FloatRef,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        setPaused(paused, true)
        dragX.element = 0f
    }
}
