/*
 * Wraps the package-level stop function as a no-argument action for the expiring send path,
 * holding the same recording, state, scope and callback references as SendRecordingAction and
 * differing only in the fallback flag it passes.
 */
package com.ralronia.app.ui.components

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/**
 * motion is a plain Boolean copied when the action is built, while the other flags are state
 * holders read live, so a motion change needs a new instance.
 */
internal class SendRecordingExpiringAction(
    private val sendRequested: AtomicBoolean,
    private val file: File,
    private val stopping: MutableState<Boolean>,
    private val closing: MutableState<Boolean>,
    private val expiresToSend: MutableState<Int>,
    private val recording: MutableState<Recording?>,
    private val uiScope: CoroutineScope,
    private val motion: Boolean,
    private val alive: AtomicBoolean,
    private val currentSendWithExpiry: State<(File, Int, Int) -> Unit>,
    private val elapsed: MutableIntState,
    private val currentSend: State<(File, Int) -> Unit>,
    private val currentDismiss: State<() -> Unit>
) : () -> Unit {
    /**
     * Passes fallback = true; all other arguments are forwarded unchanged from the constructor, so
     * the behaviour difference from the plain send action lies entirely in how stop treats that
     * flag.
     */
    override fun invoke() {
        stop(
            sendRequested = sendRequested,
            file = file,
            stopping = stopping,
            closing = closing,
            expiresToSend = expiresToSend,
            recording = recording,
            uiScope = uiScope,
            motion = motion,
            alive = alive,
            currentSendWithExpiry = currentSendWithExpiry,
            elapsed = elapsed,
            currentSend = currentSend,
            currentDismiss = currentDismiss,
            fallback = true
        )
    }
}
