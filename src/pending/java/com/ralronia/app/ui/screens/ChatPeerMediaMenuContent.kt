package com.ralronia.app.ui.screens

import com.ralronia.app.ui.components.LynxIconButton

/**
 * Navigation button of the peer media top bar that dismisses the screen.
 */
internal class ChatPeerMediaMenuContent(
    private val onDismiss: () -> Unit,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        // The tap goes straight to onDismiss, and the button keeps no state of its own.
        LynxIconButton(
            onClick = onDismiss,
            icon = `ComposableSingletons$ChatScreenKt`.`lambda-33`,
        )
    }
}
