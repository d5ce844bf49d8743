/*
 * Keeps the previous rotation while recording, or when displayRotation is null or outside 0..3.
 */
package com.ralronia.app.ui.components

fun storyRecordingRotation(displayRotation: Int?, previous: Int, recording: Boolean): Int =
    if (recording) previous else displayRotation?.takeIf { it in 0..3 } ?: previous
