/*
 * Composable chat title that passes the chat's title and verification to VerifiedName, with a
 * "community" tag and an id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import com.ralronia.app.data.ChatDto
import com.ralronia.app.ui.components.VerifiedName

internal class CommunityManagementChatTitle(
    private val chat: ChatDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The id is group_id, or the negated chat id when group_id is null; for example, chat id
        // 42 with no group gives -42.
        VerifiedName(
            chat.title,
            chat.verification,
            "community",
            chat.group_id ?: -chat.id
        )
    }
}
