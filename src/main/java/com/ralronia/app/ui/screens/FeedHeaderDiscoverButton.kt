/*
 * Composable header button that runs onDiscover on tap and shows the LynxIcons.Search glyph,
 * labelled "Discover", inside a 44 dp LynxIconButton.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.ui.icons.LynxIcons
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.components.LynxIconButton

internal class FeedHeaderDiscoverButton(
    private val onDiscover: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(onDiscover, Modifier.size(44.dp)) {
            LynxGlyph(LynxIcons.Search, "Discover")
        }
    }
}
