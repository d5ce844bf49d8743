/*
 * Shows a message's stored transcription as body text inside animated visibility content, colored
 * differently for the user's own messages and for others.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.MessageDto

@Composable
private fun AnimatedVisibilityScope.TranscriptionLabel(message: MessageDto, transcriptions: MutableState<Map<Long, String>>, mine: Boolean) {
    // Nothing is drawn when the map has no entry for this id; reading the state here means a new
    // map recomposes the label.
    transcriptions.value[message.id]?.let {
        Text(it, modifier = Modifier.padding(top = 7.dp), color = if (mine) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
    }
}
