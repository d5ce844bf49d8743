/*
 * A composable send button. On tap it trims textState, and if any text remains it passes that
 * trimmed text to onComment and then empties the field.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

internal class MediaViewerScreenCommentButton(
    private val onComment: (String) -> Unit,
    private val textState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(
            onClick = {
                val body = textState.value.trim()
                if (body.isNotEmpty()) {
                    onComment(body)
                    // The field is cleared only after onComment returns. Input such as "   " does
                    // nothing and stays in the field, while "  hi " sends "hi".
                    textState.value = ""
                }
            },
            content = { Icon(LynxIcons.Default.send, "Отправить") },
        )
    }
}
