/*
 * Wraps a toggle as a no-argument callback that forwards the captured context, token, url,
 * duration and title unchanged to VoicePlaybackCoordinator.toggle.
 */
package com.ralronia.app.ui.components

import android.content.Context

private class PlayToggle(
    private val context: Context,
    private val token: String,
    private val url: String,
    private val durationMs: Int,
    private val title: String,
) : () -> Unit {
    override fun invoke() = VoicePlaybackCoordinator.toggle(
        context,
        token,
        url,
        durationMs,
        title,
    )
}
