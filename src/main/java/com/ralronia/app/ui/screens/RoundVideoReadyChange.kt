package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.ralronia.app.data.MessageDto

/**
 * Adds or removes the message's round video from the set of ready ones.
 */
internal class RoundVideoReadyChange(
    private val message: MessageDto,
    private val readyRoundsState: MutableState<Set<Long>>,
) : (Boolean) -> Unit {
    private var readyRounds by readyRoundsState

    override fun invoke(ready: Boolean) {
        // Adding an id already present or removing an absent one gives an equal set, so repeated
        // calls are harmless.
        readyRounds = if (ready) readyRounds + message.id else readyRounds - message.id
    }
}
