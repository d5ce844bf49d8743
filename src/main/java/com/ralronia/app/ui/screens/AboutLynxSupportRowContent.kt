/*
 * Renders the single row that opens support by setting supportOpen through
 * AboutLynxSetSupportOpen.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralronia.app.ui.icons.LynxIcons

internal class AboutLynxSupportRowContent(
    private val supportOpen: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SettingsRow(
            icon = LynxIcons.Outlined.favoriteBorder,
            title = "Поддержать Lynx",
            subtitle = "Помочь развитию проекта",
            onClick = remember { AboutLynxSetSupportOpen(supportOpen) },
        )
    }
}
