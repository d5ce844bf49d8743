/*
 * Composable lambda that draws a LynxIconButton, runs the supplied onBack callback on click and
 * uses notificationSettingsLambda2 as the icon content.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxIconButton

internal class SettingsBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(
            onClick = onBack,
            icon = notificationSettingsLambda2,
        )
    }
}
