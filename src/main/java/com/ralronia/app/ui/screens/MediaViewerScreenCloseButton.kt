/*
 * A composable back button that draws an arrow icon labelled "Назад" and calls the given onBack on
 * each tap. It keeps no state of its own.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

internal class MediaViewerScreenCloseButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(
            onClick = onBack,
            content = { Icon(LynxIcons.Default.arrowBack, "Назад") },
        )
    }
}
