/*
 * Callback that holds one chat peer, the mention query, a typing handler and text state, and
 * passes them to insertMention when invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatPeerDto

private class InsertMentionUser(
    private val user: ChatPeerDto,
    private val mentionQuery: String,
    private val onTyping: (String) -> Unit,
    private val text: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The peer's username is the value passed on.
        insertMention(mentionQuery, onTyping, text, user.username)
    }
}
