/*
 * Draws a small clickable button beside a stored round video message that either shows or hides
 * its transcription, or starts transcribing it. All state comes in as MutableState objects read
 * and written through delegated properties, so a change recomposes every reader that shares them.
 * A click on a message with no transcription marks it as in progress, then launches
 * transcribeRoundVideo on the given scope and passes it setters for the transcription map, the
 * expanded set, the error text and the in-progress id. While any id is in progress the button is
 * disabled.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.isStored
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Transcription toggle button shown next to a stored round video message.
 */
internal class RoundVideoSurface(
    private val message: MessageDto,
    private val uiScope: CoroutineScope,
    private val transcriptionsState: MutableState<Map<Long, String>>,
    private val transcriptionExpandedState: MutableState<Set<Long>>,
    private val transcribingState: MutableState<Long?>,
    private val context: Context,
    private val transcriptionErrorState: MutableState<String>,
    private val mine: Boolean,
) : @Composable () -> Unit {
    /**
     * Keyed by message id; a key being present is what counts as already transcribed.
     */
    private var transcriptions by transcriptionsState
    private var transcriptionExpandedRoundIds by transcriptionExpandedState
    private var transcribingRoundId by transcribingState
    private var transcriptionError by transcriptionErrorState

    @Composable
    override fun invoke() {
        // Messages that are not stored render nothing, so there is no button to click.
        if (message.isStored) {
        Surface(
            modifier = Modifier
                .size(32.dp)
                .padding(start = 3.dp),
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.09f),
        ) {
            Box(
                modifier = Modifier
                .fillMaxSize().clickable(
                enabled = transcribingRoundId == null,
            ) {
            // An existing transcription only flips expansion without a new request; for example,
            // an expanded set of {5} with id 5 becomes {}, and {} becomes {5}.
            if (message.id in transcriptions) {
            transcriptionExpandedRoundIds = if (message.id in transcriptionExpandedRoundIds) transcriptionExpandedRoundIds - message.id else transcriptionExpandedRoundIds + message.id
        } else {
            // This is set before launching so the next recomposition disables every button,
            // including this one, even before the coroutine starts. That stops a second request
            // from a quick repeat tap.
            transcribingRoundId = message.id
            uiScope.launch {
            // The lambdas write through the delegates, so transcribeRoundVideo updates the shared
            // states without holding them. Its work runs in uiScope and is tied to that scope's
            // lifetime.
            transcribeRoundVideo(context, message, { t -> transcriptions = t }, { e -> transcriptionExpandedRoundIds = e }, { er -> transcriptionError = er }, { tr -> transcribingRoundId = tr })
        }
        }
        }.semantics {
            // The label follows only the expanded state, not whether a transcription is in
            // progress.
            contentDescription = if (message.id in transcriptionExpandedRoundIds) {
                        "Свернуть расшифровку"
                    } else {
                        "Расшифровать голосовое"
                    }
                },
                contentAlignment = Alignment.Center,
            ) {
                // Only the message being transcribed shows a spinner. Other messages keep their
                // text label but stay disabled until the in-progress id is cleared.
                if (transcribingRoundId == message.id) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(
                        if (message.id in transcriptionExpandedRoundIds) "⌃" else "→A",
                        style = MaterialTheme.typography.labelMedium,
                        color = if (mine) {
                            MaterialTheme.colorScheme.onPrimaryContainer
                        } else {
                            MaterialTheme.colorScheme.primary
                        },
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
    }
}
