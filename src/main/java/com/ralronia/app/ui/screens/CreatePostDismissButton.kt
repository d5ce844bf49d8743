/*
 * Composable text button that calls the passed onDismiss action when clicked; the button itself
 * changes no state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class CreatePostDismissButton(
    private val onDismiss: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = onDismiss, content = { Text("Сбросить") })
    }
}
