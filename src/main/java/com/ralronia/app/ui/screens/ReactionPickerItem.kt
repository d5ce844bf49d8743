/*
 * Shows the reaction picker for one message, marking the emoji this user already chose. A pick
 * reaches onReactMessage with the message id through ReactionPicked. Finishing the picker clears
 * actionMessage through DismissActionMessage.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.components.LynxReactionPicker

@Composable
internal fun ReactionPickerItem(m: MessageDto, actionMessage: MutableState<MessageDto?>, onReactMessage: Function2<Long, String, Unit>) {
    val reactions = m.reactions
    // The emoji this user already reacted with, if any
    val reaction = reactions.firstOrNull { it.reacted_by_me }

    LynxReactionPicker(
        onReaction = ReactionPicked(onReactMessage, m),

        modifier = Modifier
            .fillMaxWidth()
            .padding(6.dp),

        selectedEmoji = reaction?.emoji,

        onComplete = remember(actionMessage) { DismissActionMessage(actionMessage) },
    )
}
