/*
 * Draws the sender's avatar at 44 dp, using the sender's name and avatar URL.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.MessageDto
import com.ralronia.app.ui.components.AvatarView

private class SenderAvatarContent(
    private val message: MessageDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AvatarView(
            message.sender?.let { sender -> sender.display_name?.ifBlank { sender.username } } ?: "?",
            message.sender?.avatar_url.orEmpty(),
            size = 44.dp,
        )
    }
}
