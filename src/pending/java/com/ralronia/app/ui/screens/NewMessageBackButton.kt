/*
 * Draws a back button that calls onBack when clicked. Its only content is a single chevron
 * character in the Label text style.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.components.LynxIconButton

private class NewMessageBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(onClick = onBack) {
            Text("‹", style = LynxType.Label)
        }
    }
}
