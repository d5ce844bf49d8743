/*
 * Display listener that keeps a video rotation state in step with the display showing the preview.
 * It ignores other displays and non-video mode. It feeds the display's new rotation, the stored
 * rotation and whether a recording exists into storyRecordingRotation, then stores the result.
 */
package com.ralronia.app.ui.components

import android.hardware.display.DisplayManager
import android.view.Display
import androidx.camera.video.Recording
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Updates the video rotation when the preview's display rotates in video mode. */
internal class StoryCameraDisplayListener(
    private val previewViewState: MutableState<PreviewView?>,
    private val videoModeState: MutableState<Boolean>,
    private val videoRotationState: MutableIntState,
    private val recordingState: MutableState<Recording?>,
) : DisplayManager.DisplayListener {

    /**
     * Added and removed displays need no handling here.
     */
    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) {
        val pv = getPreviewView(previewViewState) ?: return
        // A preview that is not attached to a window has no display, so the event is dropped.
        val display: Display = pv.display ?: return
        // The listener receives changes for every display, so only the preview's display is acted
        // on.
        if (display.displayId != displayId) return
        if (!getVideoMode(videoModeState)) return
        setVideoRotation(videoRotationState, storyRecordingRotation(display.rotation, getVideoRotation(videoRotationState), getRecording(recordingState) != null))
    }
}
