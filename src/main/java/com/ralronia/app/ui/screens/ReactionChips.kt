/*
 * Draws one reaction chip per reaction on the message, in list order, inside a flow row; each
 * chip's callback reports the message id and that chip's emoji.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.components.LynxReactionChip

@Composable
private fun FlowRowScope.ReactionChips(message: MessageDto, onReactMessage: (Long, String) -> Unit) {
    message.reactions.forEach { reaction ->
        LynxReactionChip(reaction.emoji, reaction.count, reaction.reacted_by_me, { onReactMessage(message.id, reaction.emoji) })
    }
}
