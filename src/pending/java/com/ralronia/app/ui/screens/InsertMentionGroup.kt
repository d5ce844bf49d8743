/*
 * Callback that holds one group, the mention query, a typing handler and text state, and passes
 * them to insertMention when invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityDto

private class InsertMentionGroup(
    private val group: CommunityDto,
    private val mentionQuery: String,
    private val onTyping: (String) -> Unit,
    private val text: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The group's username is the value passed on.
        insertMention(mentionQuery, onTyping, text, group.username)
    }
}
