/*
 * Composable icon for the emoji toggle button; it reads emojiOpen, so it redraws when the panel
 * opens or closes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ralronia.app.ui.icons.LynxIcons

private class EmojiToggleIcon(
    private val emojiOpen: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
override fun invoke() {
                        // While the panel is open it shows a keyboard icon for switching back to
                        // typing; otherwise it shows an emoji icon, each with its matching content
                        // description.
                        Icon(
                            if (emojiOpen.value) LynxIcons.Default.keyboard else LynxIcons.Outlined.emojiEmotions,
                            if (emojiOpen.value) "Вернуть клавиатуру" else "Эмодзи",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
}
