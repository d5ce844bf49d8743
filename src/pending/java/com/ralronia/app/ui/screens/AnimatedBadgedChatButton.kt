/*
 * Draws a round, shadowed icon button carrying a chat badge that, when tapped, starts a coroutine
 * to jump the message list to its bottom. The class holds the chat, list state, messages and three
 * shared states, and passes them unchanged to jumpToBottom. That function therefore works on the
 * same list position and flags that the screen uses.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.components.LynxIconButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The messages list reference is fixed at construction, so a rebuilt list needs a new instance.
 */
internal class AnimatedBadgedChatButton(
    private val chat: ChatDto,
    private val uiScope: CoroutineScope,
    private val listState: LazyListState,
    private val messages: List<MessageDto>,
    private val jumpTargetId: MutableState<Long>,
    private val historyRequestedFor: MutableState<Long>,
    private val stickToBottom: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // BadgedBox places ChatBadge(chat) over a corner of the button surface.
        BadgedBox(
            badge = { ChatBadge(chat) }) {
            Surface(
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
                shadowElevation = 3.dp) {
                LynxIconButton(
                    onClick = {
                        uiScope.launch {
                            // jumpToBottom runs in uiScope because the click handler cannot
                            // suspend, and each tap launches a separate coroutine.
                            jumpToBottom(
                                listState,
                                messages,
                                jumpTargetId,
                                historyRequestedFor,
                                stickToBottom
                            )
                        }
                    },
                    modifier = Modifier
                        .size(48.dp)
                        .semantics(mergeDescendants = false) {},
                    content = getLambda16()
                )
            }
        }
    }
}
