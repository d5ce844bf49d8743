package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxIconButton

private class MediaViewerScreenCommentButton(
    private val onComment: (String) -> Unit,
    private val textState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(
            onClick = {
                val body = getText(textState).trim()
                if (body.isNotEmpty()) {
                    // Only trimmed text reaches onComment, and the field is cleared after sending.
                    onComment(body)
                    text(textState, "")
                }
            },
            content = ComposableSingletonsMediaViewerScreenKt.lambda8,
        )
    }
}
