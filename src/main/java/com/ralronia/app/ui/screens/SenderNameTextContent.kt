/*
 * Shows the sender's name in bold as the title line of a message.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.ralronia.app.data.MessageDto

private class SenderNameTextContent(
    private val message: MessageDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = message.sender?.let { sender -> sender.display_name?.ifBlank { sender.username } } ?: "Сообщение",
            fontWeight = FontWeight.Bold,
        )
    }
}
