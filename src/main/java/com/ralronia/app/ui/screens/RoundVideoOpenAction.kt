/*
 * When invoked, this puts the message into the shared open-video state, so any composable
 * observing that state sees it; repeated calls just reassign the same message.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.ralronia.app.data.MessageDto

/**
 * Opens the round video of the given message.
 */
internal class RoundVideoOpenAction(
    private val message: MessageDto,
    private val roundVideoOpenState: MutableState<MessageDto?>,
) : () -> Unit {
    private var roundVideoOpen by roundVideoOpenState

    override fun invoke() {
        roundVideoOpen = message
    }
}
