/*
 * Top app bar with a fixed title and a navigation icon button that calls onDismiss when clicked.
 * It keeps no state of its own and only forwards the dismiss click.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

import com.ralronia.app.ui.components.LynxIconButton

private class CommentsSheetTopBarContent(
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TopAppBar(
            title = ComposableSingletonsCommentsSheetKt.lambda_1,
            navigationIcon = {
                LynxIconButton(
                    onClick = onDismiss,
                    content = ComposableSingletonsCommentsSheetKt.lambda_2,
                )
            },
        )
    }
}
