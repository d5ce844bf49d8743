/*
 * Holds an onBack callback and, when invoked as a composable, shows LynxIconButton given onBack
 * with an outlined back-arrow icon inside.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons

internal class DiscoverBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        LynxIconButton(onBack) {
            Icon(LynxIcons.Outlined.arrowBack, contentDescription = null)
        }
    }
}
