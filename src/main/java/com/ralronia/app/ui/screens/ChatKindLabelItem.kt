/*
 * Shows a chat's kind as a short label in the theme's primary colour.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ralronia.app.data.ChatDto

@Composable
private fun ChatKindLabel(chat: ChatDto) {
    // Only a kind of exactly "channel" is labelled Канал; every other value, including unknown
    // kinds, falls back to Группа.
    Text(
        if (chat.kind == "channel") "Канал" else "Группа",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}
