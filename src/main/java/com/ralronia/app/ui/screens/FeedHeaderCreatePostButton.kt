/*
 * Composable header button that calls onCreate when tapped, showing an add-circle icon inside a 48
 * dp LynxIconButton.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.components.LynxIconButton

internal class FeedHeaderCreatePostButton(
    private val onCreate: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LynxIconButton(onCreate, Modifier.size(48.dp)) {
            // The 26 dp icon sits inside the 48 dp touch area, and its tint is read from the
            // current LocalLynxPalette.
            Icon(Icons.Default.AddCircle, "New post", modifier = Modifier.size(26.dp), tint = LocalLynxPalette.current.orange)
        }
    }
}
