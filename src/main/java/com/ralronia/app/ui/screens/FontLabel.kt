/*
 * Row content for a font picker that shows the selected font name followed by a down chevron, in
 * white.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

private class FontLabel(
    private val font: MutableState<String>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The row scope goes unused; reading font.value makes the label recompose whenever the
        // selection changes.
        Text("${font.value} ⌄", color = Color.White)
    }
}
