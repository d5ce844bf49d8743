/*
 * Composable content that shows the reviewed recording as a VoiceBubble marked as the user's own,
 * playing the local file through its file URI.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.VoiceBubble

internal class VoiceReviewBubble(
    private val voiceReview: androidx.compose.runtime.MutableState<Pair<java.io.File, Int>?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Emits nothing while no review is pending.
        voiceReview.value?.let { (file, dur) ->
                        VoiceBubble(
                            url = android.net.Uri.fromFile(file).toString(),
                            durationMs = dur,
                            mine = true,
                        )
                    }
    }
}
