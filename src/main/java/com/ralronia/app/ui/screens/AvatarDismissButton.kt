/*
 * A composable icon button that shows a close icon and calls the supplied dismiss callback when
 * tapped.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxIconButton

internal class AvatarDismissButton(private val onDismiss: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(
            onClick = onDismiss,
            content = { Icon(Icons.Filled.Close, contentDescription = null) },
        )
    }
}
