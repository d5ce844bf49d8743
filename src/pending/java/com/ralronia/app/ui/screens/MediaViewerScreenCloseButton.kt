package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxIconButton

/**
 * Icon button that calls onBack directly without touching any screen state.
 */
private class MediaViewerScreenCloseButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(
            onClick = onBack,
            content = ComposableSingletonsMediaViewerScreenKt.lambda4,
        )
    }
}
