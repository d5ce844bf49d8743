/*
 * Emits one LynxReactionChip per entry in post.reactions, passing its emoji, count and
 * reacted_by_me. An empty list emits nothing. Every chip gets the same lambda, which sets
 * reactionOpen to true whichever chip triggers it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.PostDto
import com.ralronia.app.ui.components.LynxReactionChip

class PostCardReactions(private val post: PostDto, private val reactionOpen: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        post.reactions.forEach { r -> LynxReactionChip(r.emoji, r.count, r.reacted_by_me, { reactionOpen.value = true }) }
    }
}
