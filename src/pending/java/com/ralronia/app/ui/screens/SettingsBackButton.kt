package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.ralronia.app.ui.components.LynxIconButton

private class SettingsBackButton(
    private val onBack: () -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The button is redrawn unless the bits under mask 0xb read 0x2 and the composer allows
        // skipping.
        if ((changed and 0xb) != 0x2 || !composer.skipping) {
            // Start and end trace calls sit behind the same check, so they stay paired.
            if (isTraceInProgress()) {
                traceEventStart(-1707038154, changed, -1, "com.ralronia.app.ui.screens.NotificationSettingsPage.<anonymous>.<anonymous> (NotificationSettingsPage.kt:62)")
            }
            LynxIconButton(
                onClick = onBack,
                icon = `ComposableSingletons$NotificationSettingsPageKt`.`lambda-2`,
                composer = composer,
                changed = 196608,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Skipping still closes the group.
        composer.skipToGroupEnd()
    }
}
