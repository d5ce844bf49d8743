/*
 * Shows a message preview in at most two lines and ends it with an ellipsis when the text is cut.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import com.ralronia.app.data.MessageDto

private class MessageTextContent(
    private val message: MessageDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = message.text.takeIf { it.isNotBlank() } ?: message.kind,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
