/*
 * Builds the semantics block for a round video. On each call it reads two shared Compose states
 * through delegated properties. It sets a content description only when this message's id matches
 * the active audio id, or, when no audio is active at all, the silent preview id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ralronia.app.data.MessageDto

/**
 * Accessibility description lambda for round video Box.
 */
internal class RoundVideoAudioDescription(
    private val message: MessageDto,
    private val activeRoundAudioIdState: MutableState<Long?>,
    private val silentRoundIdState: State<Long?>,
) : (SemanticsPropertyReceiver) -> Unit {
    private val activeRoundAudioId by activeRoundAudioIdState
    private val silentRoundId by silentRoundIdState

    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = when {
            activeRoundAudioId == message.id -> "Звук кружка ${message.id}"
            // Returning from invoke here leaves the description unset, so while another round's
            // audio plays this one gets no label, even if it is the silent preview.
            activeRoundAudioId != null -> return
            silentRoundId == message.id -> "Предпросмотр кружка ${message.id}"
            else -> return
        }
    }
}
