/*
 * Back button for a two-step form: on step 1 it returns to step 0, and on any other step it calls
 * onBack to leave the screen.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxIcons

private class CreateScreenNavIcon(
    private val onBack: () -> Unit,
    private val step: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        LynxIconButton(onClick = { if (step.value == 1) step.value = 0 else onBack() }) { Icon(LynxIcons.ArrowLeft, null) }
    }
}
